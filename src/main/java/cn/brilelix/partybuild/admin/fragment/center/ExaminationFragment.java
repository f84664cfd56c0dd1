/*
 * Hosts a WebviewFragment that loads Constants.detail inside examinationContent. The title is
 * shown or hidden according to the isShowTitle argument.
 */
package cn.brilelix.partybuild.admin.fragment.center;

import android.view.View;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.fragment.WebviewFragment;
import cn.brilelix.partybuild.fragment.WebviewFragment_;
import cn.brilelix.partybuild.fragment.base.BaseFragment;
import cn.brilelix.partybuild.net.Constants;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * 政治体检：the server's examination page, under a title bar when isShowTitle is set.
 */
@EFragment(R.layout.fragment_examination)
public class ExaminationFragment extends BaseFragment {
    public static final String TAG = ExaminationFragment.class.getName();

    @FragmentArg
    boolean isShowTitle;

    @ViewById
    TextView examinationTitle;

    @AfterViews
    void setViews() {
        // isShowTitle defaults to false, so the title stays hidden unless the argument is set.
        showView(examinationTitle, isShowTitle ? View.VISIBLE : View.GONE);
        // After a configuration change, the child manager restores the existing web fragment under
        // this tag; checking first avoids adding a second one.
        if (getChildFragmentManager().findFragmentByTag(WebviewFragment.TAG) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.examinationContent, WebviewFragment_.builder()._url(Constants.detail).build(), WebviewFragment.TAG)
                    .commit();
        }
    }
}
