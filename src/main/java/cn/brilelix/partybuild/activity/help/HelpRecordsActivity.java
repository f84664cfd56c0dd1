/*
 * Shows a paged list of help records for one help target, named by the partyHelpId and
 * helpObjectName extras. loadData fetches a page in the background using mPageManager's index and
 * size; parseMessages fills mHelpRecords on the UI thread, and refreshView is then called. Tapping
 * a record opens UpdateHelpActivity for it. Deleting asks for confirmation, deletes on the server
 * in the background and reloads the list when the server reports success.
 */
package cn.brilelix.partybuild.activity.help;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.base.XrecycleviewActivity;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.adapter.help.HelpRecordsAdapter;
import cn.brilelix.partybuild.data.help.HelpRecord;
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
import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_xrecycleview)
public class HelpRecordsActivity extends XrecycleviewActivity implements HelpRecordsAdapter.DelClickListener {

    /**
     * Used in the title and passed on to UpdateHelpActivity.
     */
    @Extra
    String helpObjectName;
    @Extra
    int partyHelpId;
    /**
     * The backing list shared with the adapter; parseMessages changes it in place.
     */
    private List<HelpRecord> mHelpRecords = new ArrayList<>();

    @Override
    protected void setUpViews() {
        super.setUpViews();
        setBarTitle("帮扶对象：" + helpObjectName, Gravity.CENTER);
    }

    @Override
    protected BaseAdapter createAdapter() {
        // The activity is passed twice: as context and as the delete listener.
        return new HelpRecordsAdapter(this
                , mHelpRecords, this);
    }

    @Override
    @Background(id = "HelpRecordsActivity_loadData")
    protected void loadData() {
        Map<String, Object> map = new HashMap<>();
        // Paging values come from the base class's page manager, so every page load goes through
        // this one method.
        map.put("pageIndex", mPageManager.getPageIndex());
        map.put("pageSize", mPageManager.getPageSize());
        map.put("partyHelpId", partyHelpId);
        String servData = NetHelper.getByFieldMap("http://partybuild.example:8000/mobile/help/getHelpRecordPage", mRetrofit, map);
        // "interrupted" stops quietly; an empty reply goes to loadError.
        if ("interrupted".equals(servData)) {
            return;
        }
        if (TextUtils.isEmpty(servData)) {
            loadError();
        } else {
            parseMessages(servData);
            refreshView();
        }
    }

    @UiThread()
    void parseMessages(String servData) {
        List<HelpRecord> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(servData);
            // A nonzero status means success; the records sit as a JSON string under data.data,
            // and pageCount is handed to mPageManager.
            if (!"0".equals("" + jsonObject.optInt("status"))) {
                jsonObject = jsonObject.optJSONObject("data");
                if (null != jsonObject) {
                    mPageManager.setPageCount(jsonObject.optInt("pageCount"));
                    String data = jsonObject.optString("data");
                    Gson gson = new Gson();
                    // TypeToken keeps the element type, so Gson builds HelpRecord objects rather
                    // than generic maps.
                    Type listType = new TypeToken<List<HelpRecord>>() {
                    }.getType();
                    List<HelpRecord> ts = gson.fromJson(data, listType);
                    if (ts != null)
                        list.addAll(ts);
                }
            } else {
                showToastInUI(jsonObject.optString("desc"));
            }
        } catch (JSONException e) {
            Loger.e("json parse error-->>" + e.getMessage());
        }
        // Page index 0 replaces the list and any later page appends to it; a parse error or
        // failure status on page 0 still clears it, leaving the list empty.
        if (mPageManager.getPageIndex() == 0) {
            mHelpRecords.clear();
        }
        mHelpRecords.addAll(list);
    }

    @Override
    public void onAdapterItemClickListen(Object o) {
        super.onAdapterItemClickListen(o);
        HelpRecord helpRecord = (HelpRecord) o;
        Map<String, Object> map = new HashMap<>();
        map.put("helpRecordId", helpRecord.getId());
        map.put("helpObjectName", helpObjectName);
        map.put("partyHelpId", partyHelpId);
        openActivity(UpdateHelpActivity_.class, map);
    }

    @Override
    public void onDelClickListener(final HelpRecord helpRecord) {
        new AlertDialog.Builder(this)
                .setMessage("确定删除吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Deletion runs only from the positive button, using the record captured
                        // through the final parameter.
                        delFromServer(helpRecord.getId());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Background(id = "HelpRecordsActivity_delFromServer")
    void delFromServer(int id) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        String servData = NetHelper.getByFieldMap("http://partybuild.example:8000/mobile/help/delHelpRecord", mRetrofit, map);
        if ("interrupted".equals(servData)) {
            return;
        }
        if (TextUtils.isEmpty(servData)) {
            loadError();
        } else {
            parseRes(servData);
        }
    }

    @UiThread()
    void parseRes(String servData) {
        try {
            JSONObject jsonObject = new JSONObject(servData);
            // On success the list is reloaded from the server rather than the row being removed
            // locally.
            if (!"0".equals("" + jsonObject.optInt("status"))) {
                showToastInUI("删除成功！");
                reload();
            } else {
                showToastInUI(jsonObject.optString("desc"));
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON is reported as a failed delete.
            showToastInUI("删除失败！");
            Loger.e("json parse error-->>" + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // These ids match the @Background ids above, so pending loads and deletes are cancelled
        // when the screen is destroyed.
        BackgroundExecutor.cancelAll("HelpRecordsActivity_loadData", true);
        BackgroundExecutor.cancelAll("HelpRecordsActivity_delFromServer", true);
        super.onDestroy();
    }
}
