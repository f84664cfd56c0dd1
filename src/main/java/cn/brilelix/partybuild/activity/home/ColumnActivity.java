/*
 * Sets a fixed, centred toolbar title and puts a new ColumnFragment into the container under
 * ColumnFragment.TAG.
 */
package cn.brilelix.partybuild.activity.home;

import android.view.Gravity;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.base.ToolBarBaseActivity;
import cn.brilelix.partybuild.fragment.home.ColumnFragment;
import cn.brilelix.partybuild.fragment.home.ColumnFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * Hosts ColumnFragment, where the home columns are chosen.
 */
@EActivity(R.layout.activity_container)
public class ColumnActivity extends ToolBarBaseActivity {

    @AfterViews
    void setViews() {
        setBarTitle("栏目管理", Gravity.CENTER);
        // replace drops whatever the container held, and each call of setViews creates a new
        // fragment.
        showFragment(R.id.container, new ColumnFragment_(), ColumnFragment.TAG);
    }
}
