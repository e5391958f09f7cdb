/*
 * Holds helpers used by several tests: one starts StandInServer and points the app's OkHttp client
 * at it, the other polls a condition while running the main looper, with real sleeps so background
 * threads can move on between polls.
 */
package com.alrovel.druler;

import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.function.Supplier;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests and the start: the stand-in servers, and waiting on the main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the stand-in servers (offering versions up to latestVersion) and routes the app's HTTP client to them. */
    public static StandInServer startServers(int latestVersion) throws IOException {
        // The caller owns the returned server and must stop it; route works on the client held by
        // the OkHttpUtils singleton, which later app requests use.
        StandInServer server = StandInServer.start(0, latestVersion);
        server.route(OkHttpUtils.getInstance().getOkHttpClient());
        return server;
    }

    /** Runs the main looper until value gives non-null, as the phone's main thread would (5 s at most). */
    public static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        // 200 tries with a 25 ms sleep between them give the 5 s limit; idling before each check
        // runs callbacks that background work has posted.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T found = value.get();
            if (found != null) {
                return found;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no answer in 5 s");
    }
}
