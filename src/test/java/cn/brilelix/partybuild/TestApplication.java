package cn.brilelix.partybuild;

import com.facebook.soloader.SoLoader;

/** The app under Robolectric: the host has no native library folder for Fresco's SoLoader. */
public class TestApplication extends PartyBuildApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
