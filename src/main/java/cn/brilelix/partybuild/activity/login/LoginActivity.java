/*
 * Login screen built on the shared login flow. onCreate starts the welcome pages and asks for
 * storage permission. setViews fills the account and, when remembered, the password from
 * preferences, then starts a background version check. The login button validates the fields and
 * hands them to the base submit. The overridden handleData and keepPassword add the
 * remember-password choice to what the base stores after a successful login.
 */
package cn.brilelix.partybuild.activity.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.CustomPageWelcomeActivity;
import cn.brilelix.partybuild.activity.base.ActivitysManager;
import cn.brilelix.partybuild.data.UpdateBean;
import cn.brilelix.partybuild.fragment.UpdateFragment;
import cn.brilelix.partybuild.fragment.UpdateFragment_;
import cn.brilelix.partybuild.libs.update.VersionCodeHelper;
import cn.brilelix.partybuild.net.util.NetHelper;
import cn.brilelix.partybuild.util.Loger;
import cn.brilelix.partybuild.view.FocusEditView;

import com.google.gson.Gson;
import com.stephentuso.welcome.WelcomeHelper;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
@EActivity(R.layout.activity_login)
public class LoginActivity extends LoginActivityBase {

    /**
     * Same value as the base class constant, which this one hides.
     */
    public static final int RELOGIN_STATE = -1001;

    @ViewById
    FocusEditView account;
    @ViewById
    EditText password;
    @ViewById(R.id.remember_psd)
    CheckBox rememberPsd;

    WelcomeHelper welcomeScreen;

    private String[] accountAndPwd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        welcomeScreen = new WelcomeHelper(this, CustomPageWelcomeActivity.class);
        welcomeScreen.show(savedInstanceState);

        // Calls the generated dispatcher, which runs showWriteExternalStorage once the permission
        // is held and otherwise asks for it.
        LoginActivityPermissionsDispatcher.showWriteExternalStorageWithPermissionCheck(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets the dispatcher call the granted, rationale or never-ask
        // method.
        LoginActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission("android.permission.WRITE_EXTERNAL_STORAGE")
    protected void showWriteExternalStorage() {
    }

    @OnShowRationale("android.permission.WRITE_EXTERNAL_STORAGE")
    protected void showRationaleForWriteExternalStorage(PermissionRequest request) {
        // Goes straight on to the system prompt without showing any rationale.
        request.proceed();
    }

    @OnNeverAskAgain("android.permission.WRITE_EXTERNAL_STORAGE")
    protected void showNeverAskForWriteExternalStorage() {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the welcome helper's own state, which show reads back from the bundle when the
        // activity is recreated.
        welcomeScreen.onSaveInstanceState(outState);
    }

    @Override
    protected void setViews() {
        super.setViews();

        // The stored value is either "account" or "account,password", so element 0 is the last
        // account. For "u1,p1" the fields get u1, and they get p1 only if the remember flag is
        // set.
        accountAndPwd = myPrefs.accountAndpassword().get().split(",");
        account.setText(accountAndPwd[0]);

        if (myPrefs.isRemPwd().get()) {
            password.setText(accountAndPwd[1]);
            rememberPsd.setChecked(true);
        }

        if ("http://partybuild.example:8000/".equals("http://partybuild-test.example/")) {
            showToastInUI("这是测试版本");
        }

        update();
    }


    @Click(R.id.login)
    void login(View v) {
        String _account = account.getText().toString();
        String _password = password.getText().toString();
        checkAccount(_account, _password);
    }

    @LongClick(R.id.login)
    void longLogin(View v) {
        if ("http://partybuild.example:8000/".equals("http://partybuild-test.example/")) {
            checkAccount("test_user", "test_password");
        }
    }

    @Click(R.id.gesture_lock)
    void gestureLock(View v) {
        String lockPwd = myPrefs.lockPwd().get();
        // The gesture entry is expected to begin with the last account. This checks only that
        // prefix, while keepPassword in the base also requires a comma after it.
        if (!TextUtils.isEmpty(lockPwd) && lockPwd.startsWith(accountAndPwd[0])) {
            openActivity(GestureLockActivity_.class);
        } else {
            showToastInUI("还未设置手势密码！");
        }
    }

    /**
     * An empty account is reported before an empty password. Only when both are filled does the
     * progress dialog appear and the background submit start; the base handleData dismisses the
     * dialog.
     */
    private void checkAccount(String name, String psd) {
        if (TextUtils.isEmpty(name)) {
            showToastInUI("用户名不能为空！");
        } else if (TextUtils.isEmpty(psd)) {
            showToastInUI("密码不能为空!");
        } else {
            showProgressDialog(R.string.please_wait, R.string.logining);
            submit(name, psd);
        }
    }

    @Override
    @UiThread
    protected void handleData(String servData, String _account, String _password) {
        // The base runs first: it dismisses the dialog, stores the user and may finish the screen.
        // The response is then parsed a second time here.
        super.handleData(servData, _account, _password);
        try {
            JSONObject jsonObject = new JSONObject(servData);
            // A non-zero status means success, and only then is the checkbox state saved, so a
            // failed login leaves the previous setting.
            if (!"0".equals("" + jsonObject.optInt("status"))) {
                myPrefs.edit().isRemPwd().put(rememberPsd.isChecked()).apply();
            }

        } catch (JSONException e) {
            Loger.e("json parse error-->>" + e.getMessage());
        }
    }

    @Override
    protected boolean keepPassword(String _account) {
        // The password is kept when the box is ticked, or when the base rule applies because this
        // account has a gesture password.
        return rememberPsd.isChecked() || super.keepPassword(_account);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving the login screen exits the whole app through the activity manager.
        ActivitysManager.getActivitysManager().AppExit(this);
    }

    /**
     * 检测版本更新
     */
    void update() {
        checkUpdate();
    }

    @Background(id = "LoginActivity_checkUpdate")
    void checkUpdate() {

        // A failed or interrupted version request is ignored silently; only non-empty text is
        // parsed.
        String servData = NetHelper.getNoField("http://partybuild.example:8000/app/apk/version.txt", getRetrofit());
        if (!"interrupted".equals(servData)) {
            if (!TextUtils.isEmpty(servData)) {
                parseData(servData);
            }
        }
    }

    @UiThread
    void parseData(String servData) {

        try {
            Gson gson = new Gson();
            UpdateBean updateBean = gson.fromJson(servData, UpdateBean.class);
            // The server version is a numeric string compared with the installed version code. For
            // example, installed 12 and server "13" shows the dialog, while "12" does not.
            // isDestroy keeps the dialog off a screen that is already gone.
            if (VersionCodeHelper.getInstance().getCurrentVersionCode(this) < Integer.parseInt(updateBean.getVersion()) && !isDestroy) {

                UpdateFragment updateFragment = new UpdateFragment_();

                Bundle bundle = new Bundle();
                // The bean reaches the dialog as the "updateBean" parcelable argument.
                bundle.putParcelable("updateBean", updateBean);

                updateFragment.setArguments(bundle);

                updateFragment.show(getSupportFragmentManager(), UpdateFragment.TAG);
            }
        } catch (Exception e) {
            // Any failure here, such as a version that is not a number or a missing body, is only
            // logged, so the login screen keeps working.
            Loger.e("open UpdateFragment failed--->> " + e);
        }
    }

    @Override
    protected void onDestroy() {
        // Passing true also interrupts a version check that is still running.
        BackgroundExecutor.cancelAll("LoginActivity_checkUpdate", true);
        super.onDestroy();
    }
}
