package cn.brilelix.partybuild.activity.base;

import org.androidannotations.annotations.EActivity;

/** Base of the login screens, which check for a new version of the app at start. */
@EActivity
public abstract class BasePgyUpdateActivity extends BaseActivity {
}
