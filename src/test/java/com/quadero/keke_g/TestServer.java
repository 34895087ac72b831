package com.quadero.keke_g;

import android.net.Uri;

import com.quadero.keke_g.Supports.CommonFunction;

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

    /** The running server, started on first use; the app talks to it again (see TestApp.serverDown). */
    public static synchronized StubServer get() {
        String api = RuntimeEnvironment.getApplication().getString(R.string.api);
        if (server == null) {
            server = StubServer.start(Uri.parse(api).getPort());
        }
        CommonFunction.api = api;
        return server;
    }
}
