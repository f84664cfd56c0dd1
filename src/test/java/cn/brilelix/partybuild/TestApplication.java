package cn.brilelix.partybuild;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.soloader.SoLoader;
import com.squareup.picasso.Picasso;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app under Robolectric: the host has no native library folder for Fresco's SoLoader, its
 * network is a Wi-Fi one with its type name (the host's has none), and the slider's Picasso loads
 * no pictures, so that none of its threads outlives a test.
 */
public class TestApplication extends PartyBuildApplication {

    private static boolean picassoSet;

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        Shadows.shadowOf((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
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
