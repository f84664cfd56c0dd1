/*
 * Shows, in the container, an InformationFragment for the column named by the _title extra, with
 * the same text as the centred toolbar title.
 */
package cn.brilelix.partybuild.activity.infomation;

import android.view.Gravity;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.base.ToolBarBaseActivity;
import cn.brilelix.partybuild.fragment.information.InformationFragment;
import cn.brilelix.partybuild.fragment.information.InformationFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * Hosts InformationFragment for the column named by _title.
 */
@EActivity(R.layout.activity_container)
public class InformationActivity extends ToolBarBaseActivity {
    @Extra
    String _title;

    @AfterViews
    void setViews() {
        setBarTitle(_title, Gravity.CENTER);
        // _title serves as both the toolbar text and the fragment's argument, so the two always
        // match.
        showFragment(R.id.container, InformationFragment_.builder()._title(_title).build(), InformationFragment.TAG);
    }
}
