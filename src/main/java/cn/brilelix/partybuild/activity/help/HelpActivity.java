/*
 * Sets the toolbar title from _title and shows, in help_container, a HelpFragment built for the
 * current calendar year.
 */
package cn.brilelix.partybuild.activity.help;

import android.view.Gravity;

import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.base.ToolBarBaseActivity;
import cn.brilelix.partybuild.fragment.help.HelpFragment;
import cn.brilelix.partybuild.fragment.help.HelpFragment_;

/** The member's help ("结对帮扶") figures for the current year. */
@EActivity(R.layout.activity_help)
public class HelpActivity extends ToolBarBaseActivity {
    @Extra
    String _title;

    @AfterViews
    void setViews() {
        setBarTitle(_title, Gravity.CENTER);
        // The year comes from the device clock when the views are set up; the tag lets
        // HelpFragment.TAG find the fragment later.
        showFragment(R.id.help_container, HelpFragment_.builder().year(Calendar.getInstance().get(Calendar.YEAR)).build(), HelpFragment.TAG);
    }
}
