/*
 * Stand-in for the welcome-screen library's WelcomeHelper (not served): starts the intro activity
 * until that activity has been gone through once, and not again for an activity restored from
 * its saved state.
 */
package com.stephentuso.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class WelcomeHelper {

    static final String PREFS = "welcome_screen";
    private static final String KEY_STARTED = "welcome_screen_started";

    private final Activity activity;
    private final Class<? extends WelcomeActivity> welcomeClass;
    private boolean started;

    public WelcomeHelper(Activity activity, Class<? extends WelcomeActivity> welcomeClass) {
        this.activity = activity;
        this.welcomeClass = welcomeClass;
    }

    public void show(Bundle savedInstanceState) {
        started = savedInstanceState != null && savedInstanceState.getBoolean(KEY_STARTED);
        if (!started && !activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getBoolean(welcomeClass.getName(), false)) {
            started = true;
            activity.startActivity(new Intent(activity, welcomeClass));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_STARTED, started);
    }
}
