package cn.brilelix.partybuild;

import com.facebook.soloader.SoLoader;
import com.squareup.picasso.Picasso;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app under Robolectric: the host has no native library folder for Fresco's SoLoader, and the
 * slider's Picasso loads no pictures, so that none of its threads outlives a test.
 */
public class TestApplication extends PartyBuildApplication {

    private static boolean picassoSet;

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        if (!picassoSet) {
            picassoSet = true;
            Picasso.setSingletonInstance(new Picasso.Builder(this).executor(
                    new ThreadPoolExecutor(0, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()) {
                        @Override
                        public void execute(Runnable hunt) {
                        }
                    }).build());
        }
    }
}
