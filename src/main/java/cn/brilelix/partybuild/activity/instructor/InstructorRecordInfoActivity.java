/*
 * Shows the guide records of one guided object in a list. setUpViews fills the header from the
 * extras and reads the party member id from the user stored in Realm. loadData then fetches a page
 * of records in the background using both ids, and parseMessages swaps the contents of the list
 * the adapter shares. Tapping a record opens its detail page in a web view.
 */
package cn.brilelix.partybuild.activity.instructor;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.WebViewActivity_;
import cn.brilelix.partybuild.activity.base.XrecycleviewActivity;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.adapter.instructor.GuideInfoAdapter;
import cn.brilelix.partybuild.data.User;
import cn.brilelix.partybuild.data.instructor.GuideInfo;
import cn.brilelix.partybuild.data.server.UserServer;
import cn.brilelix.partybuild.net.util.NetHelper;
import cn.brilelix.partybuild.util.Loger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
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
 * 指导记录
 */
@EActivity(R.layout.activity_instructor_record_info)
public class InstructorRecordInfoActivity extends XrecycleviewActivity {

    @ViewById
    TextView companyName;
    @Extra
    String accreditEnterpriseName;
    @Extra
    int guideObjectId;
    @Extra
    int objectYearGuides;

    UserServer mUserServer = new UserServer();
    /**
     * Shared with the adapter built in createAdapter, so parseMessages changes it in place instead
     * of replacing the reference.
     */
    List<GuideInfo> mGuideInfoList = new ArrayList<>();

    /**
     * Read from the stored user in setUpViews and sent with every load; it stays 0 until then.
     */
    private int partyMemberId;

    @Override
    protected void setUpViews() {

        setBarTitle("指导记录", Gravity.CENTER);

        companyName.setText(accreditEnterpriseName);

        User user = mUserServer.queryUserFromRealm();
        partyMemberId = user.getPartyMemberId();

        setNoMoreFooter();
        super.setUpViews();
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new GuideInfoAdapter(this, mGuideInfoList);
    }

    /**
     * The background id matches the one cancelled in onDestroy. A result of "interrupted" is
     * dropped without any message, an empty result shows the load error, and anything else is
     * parsed and the view refreshed.
     */
    @Override
    @Background(id = "InstructorRecordInfoActivity_loadData")
    protected void loadData() {

        Map<String, Object> map = new HashMap<>();
        map.put("guideObjectId", guideObjectId);
        map.put("partyMemberId", partyMemberId);
        String servData = NetHelper.getByFieldMap("http://partybuild.example:8000/mobile/partyGuide/getPartyGuideRecordPage", getRetrofit(), map);
        if (!"interrupted".equals(servData)) {
            if (TextUtils.isEmpty(servData)) {
                loadError();
            } else {
                // parseMessages is a UiThread method, so from here it is posted to the main thread
                // rather than run inline.
                parseMessages(servData);
                refreshView();
            }
        }
    }

    @UiThread
    void parseMessages(String servData) {

        List<GuideInfo> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(servData);
            // Status is read with optInt, so a missing status counts as 0 and is treated as a
            // failure whose desc is shown; the list is then cleared below.
            if ("0".equals("" + jsonObject.optInt("status"))) {
                showToastInUI(jsonObject.optString("desc"));
            } else {

                jsonObject = jsonObject.optJSONObject("data");
                if (jsonObject != null) {
                    // The records sit one level deeper: data.pageCount feeds the page manager and
                    // data.data holds the JSON array that Gson turns into GuideInfo objects.
                    mPageManager.setPageCount(jsonObject.optInt("pageCount"));
                    String data = jsonObject.optString("data");

                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<GuideInfo>>() {
                    }.getType();
                    List<GuideInfo> guideInfos = gson.fromJson(data, listType);
                    // Gson returns null for the empty string that optString gives when data.data
                    // is missing.
                    if (guideInfos != null)
                        list.addAll(guideInfos);
                }
            }

        } catch (JSONException e) {
            Loger.e("json parse error-->>" + e.getMessage());
        }

        // The list is replaced, not appended to, so after each load it holds only the latest page;
        // after a failure it ends up empty.
        mGuideInfoList.clear();
        mGuideInfoList.addAll(list);
    }


    @Override
    public void onAdapterItemClickListen(Object o) {
        super.onAdapterItemClickListen(o);

        GuideInfo guideInfo = (GuideInfo) o;

        Map<String, Object> map = new HashMap<>();
        map.put("_title",guideInfo.getGuideTitle());
        // The web view gets the record title and a detail address built from the record id, under
        // the _title and _url keys.
        map.put("_url", "http://partybuild.example:8000/mobile/partyGuide/partyGuideDetail?id=" + guideInfo.getId());
        openActivity(WebViewActivity_.class, map);
    }

    @Override
    public void onDestroy() {
        mUserServer.closeRealm();
        // Passing true also interrupts a load that is still running.
        BackgroundExecutor.cancelAll("InstructorRecordInfoActivity_loadData", true);
        super.onDestroy();

    }

}
