/*
 * Shows the _title extra as the centred toolbar title. Its two buttons open the add screen or the
 * record screen, and both receive the same year.
 */
package cn.brilelix.partybuild.activity.instructor;

import android.view.Gravity;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.base.ToolBarBaseActivity;

import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * 党建指导员: add a guide record or look at the guide objects of the current year.
 */
@EActivity(R.layout.activity_instructor)
public class InstructorActivity extends ToolBarBaseActivity {
    @Extra
    String _title;
    /**
     * Fixed when the activity is created: a screen opened on 31 December keeps that year after
     * midnight.
     */
    private final int year = Calendar.getInstance().get(Calendar.YEAR);

    @AfterViews
    void setViews() {
        setBarTitle(_title, Gravity.CENTER);
    }

    @Click(R.id.add_record)
    void addRecord() {
        // The year travels through putExtra's Integer branch, so the opened screen reads it as an
        // int.
        openActivity(InstructorAddActivity_.class, "year", year);
    }

    @Click(R.id.look_record)
    void lookRecord() {
        openActivity(InstructorRecordActivity_.class, "year", year);
    }
}
