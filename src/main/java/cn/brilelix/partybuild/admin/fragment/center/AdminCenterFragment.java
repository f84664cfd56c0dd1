/*
 * Three tappable entries, each opening its activity through BaseFragment.openActivity with the
 * host activity as the context. The gesture entry also passes an extra.
 */
package cn.brilelix.partybuild.admin.fragment.center;

import android.view.View;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.login.GestureLockActivity_;
import cn.brilelix.partybuild.admin.activity.center.RecognizeInfoActivity_;
import cn.brilelix.partybuild.admin.activity.organinfo.OrganInfoActivity_;
import cn.brilelix.partybuild.fragment.base.BaseFragment;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

/**
 * 管理中心：the organisation's records for a system user.
 */
@EFragment(R.layout.fragment_admin_center)
public class AdminCenterFragment extends BaseFragment {
    /**
     * A tag built from the class name.
     */
    public static final String TAG = AdminCenterFragment.class.getName();

    @Click
    void organInfo(View v) {
        openActivity(OrganInfoActivity_.class, getActivity());
    }

    @Click
    void recognizeInfo(View v) {
        openActivity(RecognizeInfoActivity_.class, getActivity());
    }

    @Click
    void gestureSet(View v) {
        // Passes the extra setLock as true.
        openActivity(GestureLockActivity_.class, getActivity(), "setLock", true);
    }
}
