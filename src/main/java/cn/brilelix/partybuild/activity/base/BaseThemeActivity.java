package cn.brilelix.partybuild.activity.base;

import android.os.Bundle;
import android.view.WindowManager;

import org.androidannotations.annotations.EActivity;

/** A screen without a toolbar, drawn under a translucent status bar (the splash). */
@EActivity
public abstract class BaseThemeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
