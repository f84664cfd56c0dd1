package cn.brilelix.partybuild;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/** Waits for the app's background work: polls for up to 5 s, idling the main looper between. */
public final class Waits {

    private Waits() {
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        boolean ok = done.call();
        for (int i = 0; i < 250 && !ok; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            ok = done.call();
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", ok);
    }
}
