/*
 * Base for the app's Robolectric tests. A custom runner starts StubServer when each test class is
 * run and keeps the server's package out of Robolectric's instrumenting class loader. Static
 * helpers build screens from intents, call page bridges by reflection and poll the main looper
 * until a condition holds. Subclasses inherit the runner through @RunWith.
 */
package com.lorralio.kspace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import com.lorralio.stub.StubServer;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs the app under Robolectric against the stand-in server, and waits for the app's background work. Conscrypt is
 * off: the JDK's TLS talks to the stand-in server.
 */
@RunWith(AppTestBase.Runner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {

    /** Starts the stand-in server before the app's classes read their host settings, and shares it with the tests. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
            try {
                // Runs when the runner is built, before any sandbox loads app classes. A failure
                // becomes InitializationError, so the whole class is reported as unable to run.
                StubServer.start();
            } catch (Exception e) {
                throw new InitializationError(e);
            }
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // doNotAcquirePackage makes the sandbox take com.lorralio.stub from the parent class
            // loader, so tests and the server's threads share one StubServer class and its static
            // request log, instead of each sandbox having its own copy.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("com.lorralio.stub").build();
        }
    }

    /** The intent the screen started, once it has. */
    protected static Intent startedBy(Activity screen) {
        // peek leaves the intent queued for the check; get then removes it, so a second call waits
        // for the next started screen.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The screen the intent names, set up as the system would. */
    protected static Activity open(Intent intent) throws Exception {
        // The component's class name is loaded and narrowed to Activity; setup() runs create,
        // start, postCreate, resume and visible.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** Calls the page's bridge as the page's script would, then runs what it posted. */
    protected static void js(Activity screen, int webView, String name, String method, String... args) throws Exception {
        Object bridge = shadowOf((WebView) screen.findViewById(webView)).getJavascriptInterface(name);
        // Every argument is a String, so the bridge method is looked up by its name and that many
        // String parameters; an overload with other parameter types is not matched.
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        // Lets the call reach a public method on a bridge class that is not itself public.
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
        // Idling runs whatever the bridge posted to the main looper before the test checks the
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and its delayed messages) until the condition holds; fails after 15 s. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline uses wall-clock time, not the looper clock that idleFor advances, so 15 s
        // means real seconds even though each pass moves the looper clock forward 100 ms.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // Each pass advances the looper clock by 100 ms, firing delayed messages that come
            // due, and then sleeps 20 ms of real time so background threads can post their
            // results.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            SystemClock.sleep(0);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test at once, instead of letting it keep polling.
                throw new AssertionError(e);
            }
        }
    }
}
