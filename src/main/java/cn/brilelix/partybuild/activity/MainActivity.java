/*
 * Main screen: once views are bound, it hides the home button and shows MainFragment in
 * mainContainer. Pressing back runs the default handling and then asks ActivitysManager to exit
 * the app.
 */
package cn.brilelix.partybuild.activity;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.base.ActivitysManager;
import cn.brilelix.partybuild.activity.base.ToolBarBaseActivity;
import cn.brilelix.partybuild.fragment.MainFragment;
import cn.brilelix.partybuild.fragment.MainFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_main)
public class MainActivity extends ToolBarBaseActivity {

    private MainFragment mMainFragment;

    @AfterViews
    void setViews() {
        setHomeButton(false);

        mMainFragment = new MainFragment_();
        showFragment(R.id.mainContainer, mMainFragment, MainFragment.TAG);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // AppExit runs after super, so back from this screen exits the app rather than only
        // closing this activity.
        ActivitysManager.getActivitysManager().AppExit(this);
    }
}
