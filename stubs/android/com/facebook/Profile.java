// Stand-in for the Facebook SDK's Profile: a signed-in user's id and names, and the process-wide current profile (null when signed out).
package com.facebook;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class Profile {
    private static Profile currentProfile;
    private static final List<ProfileTracker> trackers = new ArrayList<ProfileTracker>();

    private final String id;
    private final String firstName;
    private final String middleName;
    private final String lastName;
    private final String name;

    /** linkUri is not kept (nothing reads it). */
    public Profile(String id, String firstName, String middleName, String lastName, String name, Uri linkUri) {
        this.id = id;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return name;
    }

    /** The address of this user's picture at the given size, built from the id (not checked or fetched). */
    public Uri getProfilePictureUri(int width, int height) {
        return new Uri.Builder()
                .scheme("https")
                .authority("graph.facebook.com")
                .appendPath(id == null ? "" : id)
                .appendPath("picture")
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height))
                .build();
    }

    public static synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    /** Makes profile current (null signs out); when it differs from the old one, every started ProfileTracker is told (old, new) on this thread. */
    public static void setCurrentProfile(Profile profile) {
        Profile old;
        List<ProfileTracker> toNotify;
        synchronized (Profile.class) {
            old = currentProfile;
            currentProfile = profile;
            if (old == profile) {
                return;
            }
            toNotify = new ArrayList<ProfileTracker>(trackers);
        }
        for (ProfileTracker tracker : toNotify) {
            tracker.onCurrentProfileChanged(old, profile);
        }
    }

    static synchronized void addTracker(ProfileTracker tracker) {
        if (!trackers.contains(tracker)) {
            trackers.add(tracker);
        }
    }

    static synchronized void removeTracker(ProfileTracker tracker) {
        trackers.remove(tracker);
    }
}
