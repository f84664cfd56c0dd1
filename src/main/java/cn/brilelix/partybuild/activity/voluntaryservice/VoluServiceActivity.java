/*
 * Shows the volunteer-service layout and, once its views are bound, only puts the _title extra
 * into the toolbar, centred.
 */
package cn.brilelix.partybuild.activity.voluntaryservice;

import android.view.Gravity;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.base.ToolBarBaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * Volunteer service opened from the member home: VoluServiceFragment under _title.
 */
@EActivity(R.layout.activity_volu_service)
public class VoluServiceActivity extends ToolBarBaseActivity {
    @Extra
    protected String _title;

    @AfterViews
    protected void setViews() {
        setBarTitle(_title, Gravity.CENTER);
    }
}
