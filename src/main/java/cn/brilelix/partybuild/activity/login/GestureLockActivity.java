package cn.brilelix.partybuild.activity.login;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.view.LockPatternView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Gesture login: the drawn pattern is checked against the stored gesture password ("account,pattern")
 * and, when it matches, the remembered account logs in. With setLock, the drawn pattern becomes the
 * logged-in account's gesture password instead.
 */
@EActivity(R.layout.activity_gesture_lock)
public class GestureLockActivity extends LoginActivityBase {

    @ViewById
    LockPatternView lockView;
    @Extra
    boolean setLock;

    @AfterViews
    void setLockView() {
        lockView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternDetected(String pattern) {
                String[] accountAndPwd = myPrefs.accountAndpassword().get().split(",");
                if (setLock) {
                    myPrefs.edit().lockPwd().put(accountAndPwd[0] + "," + pattern).apply();
                    if (loginPassword != null) {// 手势登录要用密码
                        myPrefs.edit().accountAndpassword().put(accountAndPwd[0] + "," + loginPassword).apply();
                    }
                    showToastInUI(R.string.gesture_set_done);
                    finish();
                } else if (accountAndPwd.length > 1 && myPrefs.lockPwd().get().equals(accountAndPwd[0] + "," + pattern)) {
                    showProgressDialog(R.string.please_wait, R.string.logining);
                    submit(accountAndPwd[0], accountAndPwd[1]);
                } else {
                    showToastInUI(R.string.gesture_wrong);
                    lockView.clearPattern();
                }
            }
        });
    }
}
