/*
 * Loads one page of rows from _url on a background thread, sending pageIndex and pageSize from
 * mPageManager. The reply is parsed on the UI thread: a status of 0 shows the desc text, and
 * otherwise pageCount is stored and the nested rows are parsed with the subclass's itemsType. Page
 * 0 replaces mItems and later pages append to it.
 */
package cn.brilelix.partybuild.fragment.voluntaryervice;

import android.text.TextUtils;

import cn.brilelix.partybuild.activity.base.BaseActivity;
import cn.brilelix.partybuild.fragment.base.BaseRecycleFragment;
import cn.brilelix.partybuild.net.util.NetHelper;
import cn.brilelix.partybuild.util.Loger;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A paged list from the tab's _url (data: pageCount and the rows); subclasses give the row type
 * and the adapter.
 */
@EFragment
public abstract class UrlPageFragment<T> extends BaseRecycleFragment {
    @FragmentArg
    String _url;
    protected List<T> mItems = new ArrayList<>();

    protected abstract Type itemsType();

    /**
     * This id lets onDestroy cancel the load.
     */
    @Background(id = "UrlPageFragment_loadData")
    @Override
    protected void loadData() {
        Map<String, Object> map = new HashMap<>();
        map.put("pageIndex", mPageManager.getPageIndex());
        map.put("pageSize", mPageManager.getPageSize());
        String servData = NetHelper.getByFieldMap(_url, ((BaseActivity) getActivity()).getRetrofit(), map);
        // A cancelled load stops here without touching the views.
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

    @UiThread
    void parseMessages(String servData) {
        List<T> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(servData);
            // optInt gives 0 when status is missing or not a number, so such replies are also
            // shown as failures.
            if ("0".equals("" + jsonObject.optInt("status"))) {
                showToastInUI(getActivity(), jsonObject.optString("desc"));
            } else {
                jsonObject = jsonObject.optJSONObject("data");
                if (jsonObject != null) {
                    mPageManager.setPageCount(jsonObject.optInt("pageCount"));
                    // optString turns the rows array back into JSON text for Gson.
                    List<T> ts = new Gson().fromJson(jsonObject.optString("data"), itemsType());
                    list.addAll(ts);
                }
            }
        } catch (JSONException e) {
            Loger.e("json parse error-->>" + e.getMessage());
        }
        // Example: page 0 with 10 rows leaves 10, and page 1 with 10 more leaves 20. Page 0 clears
        // the list even when the reply failed.
        if (mPageManager.getPageIndex() == 0) {
            mItems.clear();
        }
        mItems.addAll(list);
    }

    @Override
    public void onDestroy() {
        BackgroundExecutor.cancelAll("UrlPageFragment_loadData", true);
        super.onDestroy();
    }
}
