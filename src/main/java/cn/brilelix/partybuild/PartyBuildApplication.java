package cn.brilelix.partybuild;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

import io.realm.Realm;

/**
 * Starts what the app needs once: the local store and the image pipeline behind SimpleDraweeView.
 */
public class PartyBuildApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        Fresco.initialize(this);
    }
}
