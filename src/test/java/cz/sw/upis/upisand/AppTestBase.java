package cz.sw.upis.upisand;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import airport.AirportServer;
import cz.sw.upis.upisand.menu.EntryAdapter;
import cz.sw.upis.upisand.menu.MenuView;
import cz.sw.upis.upisand.model.ServerUrlHelper;

/**
 * Runs the app in its host against the server replacement, started once in this process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static AirportServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void pointAppAtServer() throws Exception {
        if (server == null) {
            server = new AirportServer();
            server.start(0, 0);
        }
        ServerUrlHelper.setServerUrl(RuntimeEnvironment.getApplication(), server.baseUrl());
    }

    /** Launches MainActivity and waits until the content menu has loaded. */
    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> menu().getAdapter() instanceof EntryAdapter);
        return activity;
    }

    protected MenuView menu() {
        return (MenuView) ((ViewGroup) activity.findViewById(R.id.menuPlacholder)).getChildAt(0);
    }

    /** Lets the loads started so far deliver, so none ends inside the next test. */
    @After
    public void settle() {
        boolean[] done = {false};
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
        waitFor(() -> done[0]);
        waitFor(() -> true);
    }

    /** Keeps the loads queued from now on from running until the latch is counted down. */
    public static CountDownLatch holdLoads() {
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        return hold;
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.nanoTime() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
