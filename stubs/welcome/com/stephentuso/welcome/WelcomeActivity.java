/*
 * Stand-in for the welcome-screen library's WelcomeActivity (not served): shows the pages a
 * subclass names, one at a time; a tap moves on, and past the last page it is remembered as seen
 * and finishes.
 */
package com.stephentuso.welcome;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class WelcomeActivity extends AppCompatActivity {

    private int page;

    /** The layouts of the pages, in order. */
    protected abstract int[] pages();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            page = savedInstanceState.getInt("page");
        }
        showPage();
    }

    private void showPage() {
        setContentView(pages()[page]);
        findViewById(android.R.id.content).setOnClickListener(v -> {
            if (++page < pages().length) {
                showPage();
            } else {
                getSharedPreferences(WelcomeHelper.PREFS, Context.MODE_PRIVATE).edit()
                        .putBoolean(getClass().getName(), true).apply();
                finish();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page", page);
    }
}
