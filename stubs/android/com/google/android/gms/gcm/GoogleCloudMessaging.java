// Stand-in for Google Cloud Messaging's client: register() makes up a registration id locally (no network); it stays the same for the same sender ids in this process.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;

    private final Map<String, String> idsBySenders = new HashMap<String, String>();

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * Returns a registration id for these sender ids: "gcm-" plus a random UUID, the same on each
     * call with the same sender ids. Throws IOException when no sender id is given.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("no sender id");
        }
        StringBuilder key = new StringBuilder();
        for (String senderId : senderIds) {
            if (senderId == null || senderId.length() == 0) {
                throw new IOException("empty sender id");
            }
            key.append(senderId).append(',');
        }
        String id = idsBySenders.get(key.toString());
        if (id == null) {
            id = "gcm-" + UUID.randomUUID();
            idsBySenders.put(key.toString(), id);
        }
        return id;
    }
}
