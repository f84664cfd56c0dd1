/*
 * Shows the signed-in user's profile fields, which are fetched from the server by user id.
 * setUpView reads the id from the local user store, opens a progress dialog and starts loadData on
 * a background thread. loadData sends the request, and parseMessages runs on the UI thread to
 * close the dialog and fill the text views from the "data" object. The user store stays open for
 * the activity's lifetime and is closed in onDestroy, which also cancels a pending or running
 * load.
 */
package cn.brilelix.partybuild.admin.activity.organinfo;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.base.ToolBarBaseActivity;
import cn.brilelix.partybuild.data.server.UserServer;
import cn.brilelix.partybuild.net.util.NetHelper;
import cn.brilelix.partybuild.util.Loger;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组织基本信息Activity
 */
@EActivity(R.layout.activity_organ_info)
public class OrganInfoActivity extends ToolBarBaseActivity {
    @ViewById
    TextView name, birthday, sex, nation;
    @ViewById(R.id.native_place)
    TextView nativePlace;
    @ViewById(R.id.marital_status)
    TextView maritalStatus;
    @ViewById
    TextView telephone;
    @ViewById(R.id.id_number)
    TextView idNumber;
    @ViewById(R.id.postal_address)
    TextView postalAddress;
    @ViewById(R.id.present_address)
    TextView presentAddress;

    /**
     * Opened with the activity and closed in onDestroy, so it must not be used after that point.
     */
    UserServer mUserServer = new UserServer();
    /**
     * Written once in setUpView and then read by loadData on the background thread.
     */
    private int userId;

    @AfterViews
    void setUpView() {
        setBarTitle("组织基本信息", Gravity.CENTER);

        // Must run before loadData, which copies userId into the request map.
        userId = mUserServer.queryUserFromRealm().getUserId();

        //开启加载框
        showProgressDialog(R.string.please_wait, R.string.loding);
        loadData();
    }

    /**
     * The id must match the string passed to BackgroundExecutor.cancelAll in onDestroy, or the
     * request is not cancelled when the screen closes.
     */
    @Background(id = "OrganInfoActivity_loadData")
    void loadData() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        String servData =
                NetHelper.getByFieldMap("http://partybuild.example:8000/mobile/uc/getUserInfo",
                        getRetrofit(), map);

        // An "interrupted" reply touches no UI and does not close the dialog. Any other non-empty
        // reply goes to parseMessages, and an empty one goes to loadError.
        if (!"interrupted".equals(servData)) {
            if (TextUtils.isEmpty(servData)) {
                loadError();
            } else {
                parseMessages(servData);
            }
        }
    }

    @UiThread
    void parseMessages(String servData) {
        // Closed before parsing so the dialog goes away even when the JSON is bad or the status
        // reports a failure.
        dismissProgressDialog();
        try {
            JSONObject jsonObject = new JSONObject(servData);

            // optInt gives 0 when "status" is missing or not a number, so such replies take the
            // error branch. Any non-zero status, such as 1, is treated as success.
            if (!"0".equals(jsonObject.optInt("status") + "")) {
                jsonObject = jsonObject.optJSONObject("data");

                // With no "data" object every view keeps its layout default.
                if (jsonObject == null) {
                    return;
                }

                if (!checkIsNull(jsonObject.optString("name"))) {
                    name.setText(jsonObject.optString("name"));
                }
                // This is the only field set without a blank check. A missing "sex" reads as 0 and
                // shows "男"; only 1 shows "女".
                sex.setText(1 == jsonObject.optInt("sex") ? "女":"男");
                // Each remaining field overwrites its view only when the value is neither empty
                // nor the text "null", so absent fields keep whatever the layout shows.
                if (!checkIsNull(jsonObject.optString("nation"))) {
                    nation.setText(jsonObject.optString("nation"));
                }
                if (!checkIsNull(jsonObject.optString("placeOfOrigin"))) {
                    nativePlace.setText(jsonObject.optString("placeOfOrigin"));
                }
                if (!checkIsNull(jsonObject.optString("maritalStatus"))) {
                    maritalStatus.setText(jsonObject.optString("maritalStatus"));
                }
                if (!checkIsNull(jsonObject.optString("phone"))) {
                    telephone.setText(jsonObject.optString("phone"));
                }
                if (!checkIsNull(jsonObject.optString("idCard"))) {
                    idNumber.setText(jsonObject.optString("idCard"));
                }
                if (!checkIsNull(jsonObject.optString("birthday"))) {
                    birthday.setText(jsonObject.optString("birthday"));
                }
                if (!checkIsNull(jsonObject.optString("postalAddress"))) {
                    postalAddress.setText(jsonObject.optString("postalAddress"));
                }
                if (!checkIsNull(jsonObject.optString("residence"))) {
                    presentAddress.setText(jsonObject.optString("residence"));
                }
            } else {
                // Shows the server's "desc" text when the status is 0.
                showToastInUI(jsonObject.optString("desc"));
            }
        } catch (JSONException e) {
            // A parse failure is only logged; the dialog is already closed and the views are left
            // unchanged.
            Loger.e("json parse error-->>" + e.getMessage());
        }
    }

    /**
     * Android's org.json optString returns the four-character string "null" for a JSON null value,
     * so that string is rejected along with the empty string.
     */
    private boolean checkIsNull(String s) {
        return TextUtils.isEmpty(s) || "null".equals(s);
    }

    @Override
    protected void onDestroy() {
        mUserServer.closeRealm();
        // Passing true lets a running loadData be interrupted, not just dropped from the queue.
        BackgroundExecutor.cancelAll("OrganInfoActivity_loadData", true);
        super.onDestroy();
    }
}
