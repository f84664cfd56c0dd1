/*
 * Shows the column name from the title extra, centred, and puts an InformationListFragment built
 * with the url extra into the container.
 */
package cn.brilelix.partybuild.activity.home;

import android.view.Gravity;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.base.ToolBarBaseActivity;
import cn.brilelix.partybuild.fragment.information.InformationListFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * A home column's articles (title, url): the paged article list of InformationListFragment.
 */
@EActivity(R.layout.activity_container)
public class MoreArticlesActivity extends ToolBarBaseActivity {
    /**
     * Both extras come from whoever opens the screen; the fragment pages through url.
     */
    @Extra
    String title, url;

    @AfterViews
    void setViews() {
        setBarTitle(title, Gravity.CENTER);
        // The tag is a literal rather than a fragment constant.
        showFragment(R.id.container, InformationListFragment_.builder()._url(url).build(), "MoreArticles");
    }
}
