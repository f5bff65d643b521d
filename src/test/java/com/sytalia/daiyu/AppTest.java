package com.sytalia.daiyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytalia.daiyu.application.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.Server;
import server.Users;

/**
 * Runs the app under Robolectric against the server replacement, started afresh for each test on
 * a free local port. The app's work runs on threads and comes back through Handlers, so a test
 * waits for a condition while it idles the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected int port;

    /*
     * Android's HTTP stack percent-encodes what a URL may not hold raw (a Chinese search word, a
     * space); the JDK's sends the bytes as they are and the server answers 400. So http URLs are
     * encoded the Android way, then opened with the JDK's own handler.
     */
    static {
        try {
            // Built before the factory is set, so it carries the JDK's own http handler. new
            // URL(plain, spec) reuses that handler for an http spec, which keeps the re-encoded
            // URL from coming back through this factory.
            URL plain = new URL("http://127.0.0.1/");
            // Returning null leaves every other protocol to the JDK defaults. The factory can be
            // set only once per JVM; a second call throws an Error, caught below.
            URL.setURLStreamHandlerFactory(p -> !p.equals("http") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    StringBuilder b = new StringBuilder();
                    for (byte x : u.toString().getBytes(StandardCharsets.UTF_8)) {
                        // Printable ASCII passes as is, '%' included, so an already-encoded URL is
                        // unchanged. A space, a control byte and every byte of a multi-byte UTF-8
                        // character become %XX. x & 0xff drops the sign, so the byte -28 prints as
                        // %E4, not a negative number.
                        b.append(x > 0x20 && x < 0x7f ? String.valueOf((char) x) : String.format("%%%02X", x & 0xff));
                    }
                    return new URL(plain, b.toString()).openConnection();
                }
            });
        } catch (IOException | Error alreadySet) {
            // another factory is in place; URLs go out as the JDK sends them
        }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port; the bound port comes back.
        port = Server.start(0);
        // Every request the app makes after this goes to this test's server.
        MyApplication.setServer("http://127.0.0.1:" + port);
    }

    @After
    public void stopServer() {
        Server.stop();
    }

    /** Idles the main looper until the condition holds, or fails after 15 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Results posted from worker threads sit in the main looper until it is idled, so
            // without this the condition never turns true.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The condition is checked again after each idle, so a result that lands just before
            // the deadline still passes.
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the activity starts another one and returns that intent. */
    protected static Intent waitStarted(Activity from) {
        // The array carries the intent out of the lambda. getNextStartedActivity hands each intent
        // out once, so the first non-null read must be kept.
        Intent[] next = new Intent[1];
        waitFor("an activity started by " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Launches the activity that {@code from} starts next, which must be of the given class. */
    protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent intent = waitStarted(from);
        assertNotNull(intent.getComponent());
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** A registered user with a phone and a password, as sign-up leaves one on the server. */
    protected static Map<String, Object> user(String phone, String password) {
        return Users.create(phone, password);
    }

    /** The texts of the visible TextViews (buttons included) under the view, in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // isShown is false when this view or any ancestor is hidden, so a hidden subtree is
        // skipped whole.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
