package com.quadero.keke_g;

import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Starts the stub backend of stubs/server once per test JVM, on the port of the app's own
 * setting (R.string.api), so the app under test talks to it as it would to its real server.
 */
public final class TestServer {

    private static StubServer server;

    private TestServer() {
    }

    /** The running server, started on first use. */
    public static synchronized StubServer get() {
        if (server == null) {
            String api = RuntimeEnvironment.getApplication().getString(R.string.api);
            server = StubServer.start(Uri.parse(api).getPort());
        }
        return server;
    }
}
