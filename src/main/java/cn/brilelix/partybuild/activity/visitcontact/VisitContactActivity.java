/*
 * Loads the logged-in member's visit objects for the current calendar year in a single request and
 * shows them through RecordContactAdapter, which shares mContactors. setUpViews fixes the member
 * id and sets the no-more footer before the base setup. loadData fetches on a background thread,
 * and parseMessages replaces the list before redrawing.
 */
package cn.brilelix.partybuild.activity.visitcontact;

import android.text.TextUtils;
import android.view.Gravity;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.base.XrecycleviewActivity;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.adapter.visitcontact.RecordContactAdapter;
import cn.brilelix.partybuild.data.contactor.Contactor;
import cn.brilelix.partybuild.data.server.UserServer;
import cn.brilelix.partybuild.net.Constants;
import cn.brilelix.partybuild.net.util.NetHelper;
import cn.brilelix.partybuild.util.Loger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 走访联系: the member's visit objects of the current year; an unfinished one's add button opens
 * AddContactActivity, and the list reloads when the screen shows again.
 */
@EActivity(R.layout.activity_xrecycleview)
public class VisitContactActivity extends XrecycleviewActivity {
    private static final String LOAD = "VisitContactActivity_loadData";
    @Extra
    String _title;
    /**
     * Supplies the member id; its Realm is closed in onDestroy.
     */
    UserServer mUserServer = new UserServer();
    List<Contactor> mContactors = new ArrayList<>();
    private int partyMemberId;

    @Override
    protected void setUpViews() {
        setBarTitle(_title, Gravity.CENTER);
        partyMemberId = mUserServer.queryUserFromRealm().getPartyMemberId();
        // Set before the base setup; no paging parameters are sent, and the year's list comes back
        // in one reply.
        setNoMoreFooter();
        super.setUpViews();
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new RecordContactAdapter(this, mContactors);
    }

    @Override
    @Background(id = LOAD)
    protected void loadData() {
        Map<String, Object> map = new HashMap<>();
        map.put("partyMemberId", partyMemberId);
        // The device's current calendar year, read again at each load.
        map.put("year", Calendar.getInstance().get(Calendar.YEAR));
        String servData = NetHelper.getByFieldMap(Constants.getPatryVisitObjects, getRetrofit(), map);
        if ("interrupted".equals(servData)) {
            return;
        }
        if (TextUtils.isEmpty(servData)) {
            loadError();
        } else {
            parseMessages(servData);
        }
    }

    @UiThread
    void parseMessages(String servData) {
        try {
            JSONObject jsonObject = new JSONObject(servData);
            if ("0".equals("" + jsonObject.optInt("status"))) {
                showToastInUI(jsonObject.optString("desc"));
            } else {
                // A missing data field makes optString return an empty string, which Gson turns
                // into null, so the list then ends up empty instead of failing.
                List<Contactor> list = new Gson().fromJson(jsonObject.optString("data"), new TypeToken<List<Contactor>>() {}.getType());
                // A successful reply replaces the list, while a failed one keeps what was already
                // shown.
                mContactors.clear();
                if (list != null) {
                    mContactors.addAll(list);
                }
            }
        } catch (JSONException e) {
            Loger.e("json parse error-->>" + e.getMessage());
        }
        // The view is refreshed on every path, including a status of 0 or a parse error.
        refreshView();
    }

    @Override
    protected void onDestroy() {
        BackgroundExecutor.cancelAll(LOAD, true);
        mUserServer.closeRealm();
        super.onDestroy();
    }
}
