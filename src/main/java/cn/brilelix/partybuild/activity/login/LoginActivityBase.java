/*
 * Shared login flow for login screens. setViews builds a Retrofit client whose interceptor adds a
 * header, retries failed responses and saves cookies. submit posts the account and password on a
 * background thread. handleData then runs on the main thread: it stores the returned user in
 * Realm, opens the main screen or returns a result, and saves the account to preferences. The
 * password of the last successful login stays in a static field and, when keepPassword agrees, in
 * preferences beside the account.
 */
package cn.brilelix.partybuild.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.MainActivity_;
import cn.brilelix.partybuild.activity.base.BasePgyUpdateActivity;
import cn.brilelix.partybuild.data.User;
import cn.brilelix.partybuild.data.server.UserServer;
import cn.brilelix.partybuild.net.RetrofitUtil;
import cn.brilelix.partybuild.net.util.NetHelper;
import cn.brilelix.partybuild.util.ListUtil;
import cn.brilelix.partybuild.util.Loger;
import cn.brilelix.partybuild.util.NetInfo;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;

@EActivity
public abstract class LoginActivityBase extends BasePgyUpdateActivity{

    public static final int RELOGIN_STATE = -1001;

    /**
     * With RELOGIN_STATE the screen returns result 100 and closes instead of opening the main
     * screen.
     */
    @Extra
    int flag;

    UserServer mUserServer = new UserServer();

    /**
     * Built by setRetrofit in setViews. submit needs it, so a login cannot start before the views
     * are set up.
     */
    protected Retrofit retrofit;

    /** 本次登录的密码，只在内存里，设手势密码时存下 */
    static String loginPassword;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,//全屏
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


    }

    @AfterViews
    protected void setViews() {

        // LoginActivity calls this first in its own setViews, so the client exists before any
        // request is sent.
        setRetrofit();
    }

    @Background(id = "LoginActivityBase_submit")
    protected void submit(String _account, String _password) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", _account);
        map.put("password", _password);
        Loger.d(_account);
        // Sends uid and password as form fields. An "interrupted" result is ignored, and an empty
        // one shows the server error.
        String servData = NetHelper.postByFieldMap("http://partybuild.example:8000/mobile/uc/loginPost", retrofit, map);
        if (!"interrupted".equals(servData)) {

            if (TextUtils.isEmpty(servData)) {
                showToastInUI(R.string.server_error);
            } else {
                handleData(servData, _account, _password);
            }
        }

    }

    @UiThread
    protected void handleData(String servData, String _account, String _password) {
        dismissProgressDialog();
        try {

            JSONObject jsonObject = new JSONObject(servData);
            // Status 0 is a failure whose desc is shown; any other value counts as success.
            if ("0".equals("" + jsonObject.optInt("status"))) {
                showToastInUI(jsonObject.optString("desc"));
            } else {

                showToastInUI(R.string.login_success);

                String userInfo = jsonObject.optString("data");

                if (userInfo != null) {

                    Gson gson = new Gson();
                    User user = gson.fromJson(userInfo, User.class);

                    mUserServer.addUserToRealm(user);

                    // A normal launch opens the main screen, and a re-login returns result 100 to
                    // the caller; both paths then finish.
                    if (flag != RELOGIN_STATE) {
                        openActivity(MainActivity_.class);
                    } else {
                        setResult(100,new Intent());
                    }
                    finish();
                }
            }

            // Uses the same success test as the branch above, so the password is also kept in
            // memory. For account u1 and password p1 the preference becomes "u1,p1" when
            // keepPassword is true, and just "u1" otherwise.
            if (!"0".equals("" + jsonObject.optInt("status"))) {// 登录成功才存账号；密码只在需要时存（记住密码、手势登录）
                loginPassword = _password;
                myPrefs.edit().accountAndpassword().put(keepPassword(_account) ? _account + "," + _password : _account).apply();
            }

        } catch (JSONException e) {
            Loger.e("json parse error-->>" + e.getMessage());
        }
    }

    /**
     * 登录成功后是否存下密码：本账号设了手势密码时要存（手势登录用它）
     */
    protected boolean keepPassword(String _account) {
        // The gesture entry begins with the account and a comma. The comma stops prefix matches
        // across accounts: for an entry starting "u12,", account u1 looks for "u1," and gets
        // false.
        return myPrefs.lockPwd().get().startsWith(_account + ",");
    }

    protected void setRetrofit() {
        // Both timeouts are 20000 milliseconds.
        retrofit = new RetrofitUtil()
                .setConnectTimeout(20000)
                .setReadTimeout(20000)
                .setInterceptor(true)
                .addIInterceptorListener(new RetrofitUtil.IInterceptorListener() {
                    @Override
                    public Response setResponse(Interceptor.Chain chain) throws IOException {
                        // With no network type a toast is shown, but the request still goes ahead.
                        if (TextUtils.isEmpty(NetInfo.getNetworkType(getApplicationContext()))) {
                            showToastInUI(R.string.network_fail);
                        }
                        Request original = chain.request();
                        // Rebuilds the request with the same method and body, adding the
                        // X-Requested-With header to every call.
                        Request request = original.newBuilder()
                                .header("X-Requested-With", "XMLHttpRequest")
                                .method(original.method(), original.body())
                                .build();

                        Response response = chain.proceed(request);

                        // retry the request up to 3 times
                        int tryCount = 0;
                        // Only non-2xx responses are retried, so a call makes at most four
                        // attempts; an IOException from proceed is not retried. Each failed
                        // response is closed before the next attempt so its connection is
                        // released.
                        while (!response.isSuccessful() && tryCount < 3) {
                            tryCount++;
                            response.close();
                            response = chain.proceed(request);
                        }

                        // Cookies are saved only when the response sets some, so a response
                        // without them keeps the stored value. All Set-Cookie values are joined
                        // into one string.
                        if (!response.headers("Set-Cookie").isEmpty()) {
                            myPrefs.edit().cookies().put(ListUtil.list2String(response.headers("Set-Cookie"))).apply();
                        }

                        return response;

                    }
                })
                .setRetrofit();

    }

    @Override
    protected void onDestroy() {
        // Closes Realm and interrupts a login request that is still running.
        mUserServer.closeRealm();
        BackgroundExecutor.cancelAll("LoginActivityBase_submit", true);
        super.onDestroy();
    }

}
