/*
 * Shows the stored user's name and opens the member's wish list, guide records and gesture-lock
 * setup, passing "personal" as the flag to the first two.
 */
package cn.brilelix.partybuild.fragment.personal;

import android.view.View;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.instructor.InstructorRecordActivity_;
import cn.brilelix.partybuild.activity.login.GestureLockActivity_;
import cn.brilelix.partybuild.activity.voluntaryservice.wish.MyWishActivity_;
import cn.brilelix.partybuild.data.User;
import cn.brilelix.partybuild.data.server.UserServer;
import cn.brilelix.partybuild.fragment.base.BaseFragment;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 我的：the member's own wishes and guide objects.
 */
@EFragment(R.layout.fragment_personal)
public class PersonalFragment extends BaseFragment {
    public static final String TAG = PersonalFragment.class.getName();

    @ViewById
    TextView personName;

    /**
     * Opens the default Realm when the fragment is built; onDestroy closes it.
     */
    UserServer mUserServer = new UserServer();

    @AfterViews
    void setViews() {
        // With no stored user, the name view keeps its layout text.
        User user = mUserServer.queryUserFromRealm();
        if (user != null) {
            personName.setText(user.getPersonName());
        }
    }

    @Click
    void myWish(View v) {
        openActivity(MyWishActivity_.class, getActivity(), "flag", "personal");
    }

    @Click
    void myGuide(View v) {
        Map<String, Object> map = new HashMap<>();
        map.put("flag", "personal");
        // The guide records open on the current calendar year, taken from the device clock.
        map.put("year", Calendar.getInstance().get(Calendar.YEAR));
        openActivity(InstructorRecordActivity_.class, getActivity(), map);
    }

    @Click
    void gestureSet(View v) {
        openActivity(GestureLockActivity_.class, getActivity(), "setLock", true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The Realm opened by mUserServer is closed here, after the fragment's own teardown, so it
        // must not be used afterwards.
        mUserServer.closeRealm();
    }
}
