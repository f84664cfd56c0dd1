/*
 * Shows one paged list of articles for a tab URL and opens an article in a web view when it is
 * tapped. loadData fetches the current page on a background thread, then parseArticles and
 * refreshView run on the UI thread. parseArticles records the page count and merges the page into
 * mArticles, the list the adapter was built on. onDestroy cancels any pending fetch by its task
 * id.
 */
package cn.brilelix.partybuild.fragment.information;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.WebViewActivity_;
import cn.brilelix.partybuild.activity.base.BaseActivity;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.adapter.home.HomeActicleAdapter;
import cn.brilelix.partybuild.data.home.Article;
import cn.brilelix.partybuild.fragment.base.BaseRecycleFragment;
import cn.brilelix.partybuild.net.util.NetHelper;
import cn.brilelix.partybuild.util.Loger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.xrecycleview)
public class InformationListFragment extends
        BaseRecycleFragment {
    @FragmentArg
    String _url;
    /**
     * Shared with the adapter from createAdapter, so changing it here changes the rows that are
     * shown.
     */
    private List<Article> mArticles = new ArrayList<>();

    @AfterViews
    void setViews() {
        xrecycleview.setPadding(0, 0, 0, 8);
        getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new HomeActicleAdapter(getActivity(), mArticles);
    }

    @Background(id = "InformationListFragment_loadData")
    @Override
    protected void loadData() {

        // The page index and size come from the base class's page manager and are sent as fields
        // with the request.
        Map<String, Object> map = new HashMap<>();
        map.put("pageIndex", mPageManager.getPageIndex());
        map.put("pageSize", mPageManager.getPageSize());
        String servData = NetHelper.getByFieldMap(_url, ((BaseActivity) getActivity()).getRetrofit(), map);
        if (!"interrupted".equals(servData)) {//判断是否退出本页面
            if (TextUtils.isEmpty(servData)) {
                loadError();
                return;
            }

            parseArticles(servData);
            refreshView();
        }

    }

    @UiThread
    void parseArticles(String servData) {
        List<Article> list = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(servData);
            String status = jsonObject.optInt("status") + "";
            // A status of 0, or a missing status read as 0, shows the server's desc message and
            // yields no articles.
            if (!"0".equals(status)) {
                jsonObject = jsonObject.optJSONObject("data");

                // Stores the server's page count in the page manager, which keeps the paging
                // state.
                mPageManager.setPageCount(jsonObject.optInt("pageCount"));
                String data = jsonObject.optString("data");
                Gson gson = new Gson();
                Type listType = new TypeToken<List<Article>>() {
                }.getType();
                List<Article> ts = gson.fromJson(data, listType);
                list.addAll(ts);
            } else {
                showToastInUI(getActivity(), jsonObject.optString("desc"));
            }
        } catch (JSONException e) {
            Loger.e("json parse error-->>" + e.getMessage());
            // On malformed JSON the existing articles stay as they were and the error state is
            // shown.
            loadError();
            return;
        }
        // Page 0 replaces the list and later pages append to it. For example, two pages of 20 give
        // 40 rows, and a refresh back to page 0 resets it to 20.
        if (mPageManager.getPageIndex() == 0)
            mArticles.clear();
        mArticles.addAll(list);
    }

    @Override
    public void onAdapterItemClickListen(Object data) {
        super.onAdapterItemClickListen(data);
        Loger.d(data);
        // The cast relies on the adapter holding only Article items, as created in createAdapter.
        Article article = (Article) data;
        Map<String, Object> map = new HashMap<>();
        // The underscore-prefixed keys follow the same naming as these fragments' own _url and
        // _title arguments.
        map.put("_title", article.getTitle());
        map.put("_url", article.getUrl());
        map.put("_img", article.getImg());
        map.put("_date", article.getDate());
        openActivity(WebViewActivity_.class, getActivity(), map);
    }

    @Override
    public void onDestroy() {
        // Cancels a queued page fetch and interrupts one that is already running.
        BackgroundExecutor.cancelAll("InformationListFragment_loadData", true);
        super.onDestroy();
    }
}
