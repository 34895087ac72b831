// Stand-in for the Facebook SDK's ProfileTracker: tracks from construction until stopTracking, told (old, new) of each change of the current Profile.
package com.facebook;

public abstract class ProfileTracker {
    protected ProfileTracker() {
        Profile.addTracker(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
        Profile.removeTracker(this);
    }
}
