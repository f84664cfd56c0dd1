/*
 * Shows the current user's organisation meetings as a paged list and opens a tapped meeting in the
 * web view screen. setUpViews reads the organisation id. loadData then fetches one page on a
 * background thread, taking its URL and query from pageUrl and pageParams. parseMessages turns the
 * reply into Meeting objects in mMeetings, the list MeetingAdapter shares. pageArgs builds the
 * title and address extras for the web view.
 */
package cn.brilelix.partybuild.activity.organlife;

import android.text.TextUtils;
import android.view.Gravity;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.WebViewActivity_;
import cn.brilelix.partybuild.activity.base.XrecycleviewActivity;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.adapter.organlife.MeetingAdapter;
import cn.brilelix.partybuild.data.organlife.Meeting;
import cn.brilelix.partybuild.data.server.UserServer;
import cn.brilelix.partybuild.net.Constants;
import cn.brilelix.partybuild.net.util.NetHelper;
import cn.brilelix.partybuild.util.Loger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The organisation's meetings, paged; a meeting opens its page in the web view.
 */
@EActivity(R.layout.activity_xrecycleview)
public class OrganLifeActivity extends XrecycleviewActivity {
    @Extra
    protected String _title;
    /**
     * Organisation whose meetings are listed; it is read once from the stored user and sent with
     * every page request.
     */
    protected int organId;
    /**
     * Backing list shared by reference with MeetingAdapter, so changes made here appear after the
     * view is refreshed.
     */
    protected List<Meeting> mMeetings = new ArrayList<>();

    @Override
    protected void setUpViews() {
        // Read before super.setUpViews(), so pageParams already holds it if the base setup starts
        // a load.
        organId = new UserServer().queryUserFromRealm().getOrganId();
        super.setUpViews();
        setBarTitle(_title, Gravity.CENTER);
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new MeetingAdapter(this, mMeetings);
    }

    protected String pageUrl() {
        return Constants.getMobilePage;
    }

    protected Map<String, Object> pageParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("organId", organId);
        // Page index and size come from the base class's page manager; parseMessages uses the same
        // index to choose between replacing and appending.
        map.put("pageIndex", mPageManager.getPageIndex());
        map.put("pageSize", mPageManager.getPageSize());
        return map;
    }

    @Override
    @Background(id = "OrganLifeActivity_loadData")
    protected void loadData() {
        String servData = NetHelper.getByFieldMap(pageUrl(), mRetrofit, pageParams());
        // A reply of "interrupted" ends the task quietly, with no error shown and no refresh.
        if ("interrupted".equals(servData)) return;
        if (TextUtils.isEmpty(servData)) {
            loadError();
        } else {
            parseMessages(servData);
            refreshView();
        }
    }

    @UiThread
    protected void parseMessages(String servData) {
        List<Meeting> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(servData);
            // status is read with optInt, which gives 0 when the key is missing or is not a
            // number, so a reply without status counts as a failure: {"status":0,"desc":"x"} shows
            // x, while {"status":1,...} is parsed.
            if (!"0".equals("" + jsonObject.optInt("status"))) {
                jsonObject = jsonObject.optJSONObject("data");
                if (null != jsonObject) {
                    // The reply's pageCount tells the page manager how many pages exist.
                    mPageManager.setPageCount(jsonObject.optInt("pageCount"));
                    List<Meeting> meetings = new Gson().fromJson(jsonObject.optString("data"), new TypeToken<List<Meeting>>() {
                    }.getType());
                    list.addAll(meetings);
                }
            } else {
                showToastInUI(jsonObject.optString("desc"));
            }
        } catch (JSONException e) {
            Loger.e("json parse error-->>" + e.getMessage());
        }
        // Page 0 replaces the list and later pages append; a failed or empty reply on page 0 still
        // clears it.
        if (mPageManager.getPageIndex() == 0) mMeetings.clear();
        mMeetings.addAll(list);
    }

    protected Map<String, Object> pageArgs(Meeting meeting) {
        Map<String, Object> map = new HashMap<>();
        map.put("_title", meeting.getTheme());
        map.put("_url", meeting.getUri());
        return map;
    }

    @Override
    public void onAdapterItemClickListen(Object o) {
        super.onAdapterItemClickListen(o);
        // The item from a row is a Meeting, because this screen's adapter is built on mMeetings.
        openActivity(WebViewActivity_.class, pageArgs((Meeting) o));
    }

    @Override
    protected void onDestroy() {
        // This id must match the one on loadData's @Background, so that a running load is
        // cancelled and interrupted when the screen is destroyed.
        BackgroundExecutor.cancelAll("OrganLifeActivity_loadData", true);
        super.onDestroy();
    }
}
