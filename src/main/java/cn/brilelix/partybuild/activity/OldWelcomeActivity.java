/*
 * Fullscreen welcome screen that fades its view in and opens the login screen when the fade ends.
 * checkUpdate, when invoked, fetches a version file in the background under the id
 * OldWelcomeActivity_checkUpdate and hands the text to parseData on the UI thread. parseData then
 * either shows an UpdateFragment or goes to login. onDestroy cancels that task by the same id.
 */
package cn.brilelix.partybuild.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.base.BaseThemeActivity;
import cn.brilelix.partybuild.activity.login.LoginActivity_;
import cn.brilelix.partybuild.commoninterface.AnimationListenerImpl;
import cn.brilelix.partybuild.data.UpdateBean;
import cn.brilelix.partybuild.fragment.UpdateFragment;
import cn.brilelix.partybuild.fragment.UpdateFragment_;
import cn.brilelix.partybuild.libs.update.VersionCodeHelper;
import cn.brilelix.partybuild.net.util.NetHelper;

import com.google.gson.Gson;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.AnimationRes;
import org.androidannotations.api.BackgroundExecutor;

@EActivity(R.layout.activity_welcome)
@Fullscreen
public class OldWelcomeActivity extends BaseThemeActivity {

    @ViewById
    View view;

    @AnimationRes(R.anim.alpha_in)
    Animation alphaIn;

    @AfterViews
    void setupAnimation() {
        alphaIn.setAnimationListener(new AnimationListenerImpl() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                // At the end of the fade, login is only opened; this activity is not finished,
                // unlike in switchToLoginActivity.
                openActivity(LoginActivity_.class);
            }
        });
        alphaIn.start();
        view.setAnimation(alphaIn);
    }

    @Override
    protected void onDestroy() {
        // The id must match the one in the @Background annotation. true allows the running check
        // to be interrupted.
        BackgroundExecutor.cancelAll("OldWelcomeActivity_checkUpdate", true);
        super.onDestroy();
    }



    @Background(id = "OldWelcomeActivity_checkUpdate")
    void checkUpdate() {
        String servData = NetHelper.getNoField("http://partybuild.example:8000/app/apk/version.txt", mRetrofit);
        // A literal "interrupted" response ends the check without navigating, and an empty or null
        // one goes straight to login.
        if ("interrupted".equals(servData)) return;
        if (TextUtils.isEmpty(servData)) {
            switchToLoginActivity();
        } else {
            parseData(servData);
        }
    }

    @UiThread
    void parseData(String servData) {
        Gson gson = new Gson();
        try {
            UpdateBean updateBean = gson.fromJson(servData, UpdateBean.class);
            // An update is offered only if the server version is strictly greater than the
            // installed one. With 20403 installed, "20404" shows the dialog and "20403" goes to
            // login. A non-numeric version or a null bean throws, and the catch below also sends
            // the user to login.
            if (VersionCodeHelper.getInstance().getCurrentVersionCode(this) >= Integer.parseInt(updateBean.getVersion())) {
                switchToLoginActivity();
            } else {
                // If the activity is already being destroyed, it goes to login instead of showing
                // a dialog on it.
                if (isDestroy) {
                    switchToLoginActivity();
                    return;
                }
                UpdateFragment updateFragment = new UpdateFragment_();
                updateFragment.setUpdateListener(new UpdateFragment.UpdateListener() {
                    @Override
                    public void onCancelUpdateListener() {
                        switchToLoginActivity();
                    }
                });

                Bundle bundle = new Bundle();
                // putParcelable requires UpdateBean to be Parcelable. The fragment reads it back
                // under the key updateBean.
                bundle.putParcelable("updateBean", updateBean);
                updateFragment.setArguments(bundle);
                updateFragment.show(getSupportFragmentManager(), UpdateFragment.TAG);
            }
        } catch (Exception e) {
            switchToLoginActivity();
        }
    }

    private void switchToLoginActivity() {
        openActivity(LoginActivity_.class);
        // The fade transition is applied right after the start call. finish removes the welcome
        // screen from the back stack.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        finish();
    }
}
