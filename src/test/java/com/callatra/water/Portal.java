/*
 * Test support shared by the other test classes. A JUnit class rule runs the portal script as a
 * child process and publishes its address in the portal.url system property. answering runs a
 * temporary server that returns one fixed reply. The sign-in helpers sign a user in by phone and
 * then through LoginActivity. portal.url is process-wide state: answering and stop both reset it,
 * and signIn only works while the class rule is active.
 */
package com.callatra.water;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Runs the stand-in portal (stubs/portal) for a test class, with portal.url pointing at it, and
 * signs a user in as the app does: phone sign-in, then the portal login screen.
 */
public class Portal {
    /**
     * Static, so a second start before stop would overwrite it and leave the first process
     * running.
     */
    private static Process server;

    /** The stand-in portal, running while the test class that holds it as a @ClassRule runs. */
    public static ExternalResource server() {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                start();
            }

            @Override
            protected void after() {
                stop();
            }
        };
    }

    private static void start() throws Exception {
        // Port 0 lets the script pick a free port; its first output line must contain the URL,
        // from "http" to the end of the line.
        server = new ProcessBuilder("python3", "stubs/portal/server.py", "--port", "0").start();
        // Blocks until the script prints that line; if the script exits first, readLine returns
        // null and the substring call throws.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        System.setProperty("portal.url", line.substring(line.indexOf("http")));
    }

    private static void stop() {
        server.destroy();
        // The property is cleared, not restored, so code run outside a rule sees no portal.url.
        System.clearProperty("portal.url");
    }

    /**
     * Points portal.url, until closed, at a portal that answers every call with reply, as the real
     * one answers a call it refuses.
     */
    public static AutoCloseable answering(String reply) throws IOException {
        String standIn = System.getProperty("portal.url");
        // Port 0 again asks for a free port; a backlog of 0 uses the system default.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // Every path and method gets HTTP 200 with the fixed body, so only the reply's content
            // decides whether the app treats the call as refused.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        other.start();
        System.setProperty("portal.url", "http://127.0.0.1:" + other.getAddress().getPort());
        // Closing stops the server at once and restores the URL read at creation, so nested
        // answering calls must close in reverse order.
        return () -> {
            other.stop(0);
            System.setProperty("portal.url", standIn);
        };
    }

    /** The code the phone stand-in logged for the last number, as the SMS would bring it. */
    public static String smsCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthProvider");
        String msg = logs.get(logs.size() - 1).msg;
        // Takes the last six characters of the newest log line under that tag, so the code must
        // end the message; this throws if nothing was logged.
        return msg.substring(msg.length() - 6);
    }

    public static void signInPhone(String number) {
        // A one-element array lets the anonymous callback hand the verification id back out.
        final String[] id = new String[1];
        PhoneAuthProvider.verifyPhoneNumber(PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
                .setPhoneNumber(number)
                .setCallbacks(new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                    }

                    @Override
                    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                        id[0] = verificationId;
                    }
                }).build());
        // onCodeSent fills id[0] only once the main looper runs, so the credential below needs
        // this idle first.
        shadowOf(getMainLooper()).idle();
        // The returned sign-in task is not awaited here.
        FirebaseAuth.getInstance().signInWithCredential(PhoneAuthProvider.getCredential(id[0], smsCode()));
    }

    /** Logs in through LoginActivity and returns it. */
    public static LoginActivity login(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(username);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // Runs the main-looper work the login button started, so the stored token or the error
        // dialog exists when this returns.
        shadowOf(getMainLooper()).idle();
        return login;
    }

    /** A signed-in user with a portal token, as MainActivity expects. */
    public static void signIn(String username, String password) {
        // Every signed-in user shares the same phone account; only the portal login differs.
        signInPhone("+254700000001");
        login(username, password);
    }
}
