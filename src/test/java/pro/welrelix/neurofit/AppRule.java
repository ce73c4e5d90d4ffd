/*
 * Helpers for the app tests: start builds MainActivity with Robolectric and resets login and
 * training through the same JavaScript bridges the page uses, bridge fetches a bridge object from
 * the WebView's shadow, get makes a real HTTP request to the local server, and exitStatus runs an
 * action with System.exit intercepted.
 */
package pro.welrelix.neurofit;

import android.webkit.WebView;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Permission;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as a user starts it: MainActivity created, nobody logged in and no training running.
 */
class AppRule {

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        // Stopping and logging out first means each test begins with no training and no user,
        // whatever an earlier activity left behind.
        bridge(activity, SessionApiInterface.class).stopTraining();
        bridge(activity, AuthApiInterface.class).doLogout();
        return activity;
    }

    static <T> T bridge(MainActivity activity, Class<T> type) {
        WebView webView = activity.findViewById(R.id.activity_main_webview);
        // Maps each interface to the name it is expected to be registered under on the WebView;
        // any other type falls to "SessionApi".
        String name = type == ApiInterface.class ? "Api" : type == AuthApiInterface.class ? "AuthApi" : "SessionApi";
        return type.cast(shadowOf(webView).getJavascriptInterface(name));
    }

    /** Status code, content type and body of a GET. */
    static String[] get(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // HttpURLConnection throws from getInputStream on a 4xx or 5xx code, so an error body has
        // to be read from getErrorStream.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        // getContentType may carry a charset, which is why callers compare it with startsWith.
        return new String[]{String.valueOf(c.getResponseCode()), c.getContentType(), body.toString("UTF-8")};
    }

    /** Runs the action with System.exit trapped; the status it asked for, or null. */
    static Integer exitStatus(Runnable action) {
        final Integer[] status = {null};
        // An empty checkPermission leaves every other operation allowed; checkExit records the
        // code and throws, so the JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
        } catch (RuntimeException e) {
            // A RuntimeException that did not come from an exit is rethrown, so real failures
            // still fail the test.
            if (status[0] == null) {
                throw e;
            }
        } finally {
            // Restored even when the action throws, so later tests run without the trap.
            System.setSecurityManager(null);
        }
        return status[0];
    }
}
