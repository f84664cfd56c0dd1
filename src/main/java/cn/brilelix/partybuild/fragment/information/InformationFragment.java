/*
 * Builds a tabbed information screen whose tabs come from a server menu. setUpViews picks the menu
 * address from the fragment title, styles the tab bar, then starts loadData on a background
 * thread. loadData fetches the menu and passes the reply to parseMenus and refreshView, which both
 * run on the UI thread, fill the shared types list and rebuild the tab pages. Each menu entry
 * becomes a list tab, and a ranking entry added locally becomes a statistics tab. onDestroy
 * cancels any pending fetch by its task id.
 */
package cn.brilelix.partybuild.fragment.information;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.base.BaseActivity;
import cn.brilelix.partybuild.data.information.InfoType;
import cn.brilelix.partybuild.fragment.base.BaseTabFragment;
import cn.brilelix.partybuild.net.util.NetHelper;
import cn.brilelix.partybuild.util.Loger;
import cn.brilelix.partybuild.util.MSaveList;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_information)
public class InformationFragment extends BaseTabFragment {
    public static final String TAG = InformationFragment.class.getSimpleName();
    @ViewById
    View segmentation;
    @FragmentArg
    String _title;
    @ViewById
    TextView title;
    @ViewById
    LinearLayout toolbar;
    private String url;
    /**
     * Menu entries in tab order. parseMenus writes it on the UI thread, and setTabFragment and
     * refreshView read it.
     */
    List<InfoType> types = new MSaveList<>();

    @Override
    protected void setUpViews() {
        super.setUpViews();
        title.setText(_title);
        // The bookshelf title selects a different menu id. Any other title, including a null one,
        // falls through to the default menu.
        if ("知识书架".equals(_title)) {
            url = "http://partybuild.example:8000/mobile/cms/getNavigationByColumn?pid=11056672";
        } else {
            url = "http://partybuild.example:8000/mobile/cms/getNavigationByColumn?pid=9828717";
        }
        tabLayout.setPadding(0, 0, 0, 0);
        tabLayout.setSelectedTabIndicatorHeight(2);
        toolbar.setVisibility(View.GONE);
        segmentation.setVisibility(View.VISIBLE);
        segmentation.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorE0));
        // loadData runs on a background thread and returns at once, so the styling and the
        // setTabFragment call below run before any menu arrives.
        loadData();
        // The TabLayout's first child is the strip that holds the tab views, and the dividers go
        // between its tabs.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setPadding(0, 10, 0, 10);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.layout_divider_vertical));
        // Builds pages from whatever types holds now. refreshView calls this again once the menu
        // is parsed.
        setTabFragment();
    }

    @Background(id = "InformationFragment_loadData")
    void loadData() {
        // Without a Retrofit instance the fetch is skipped and no error is shown.
        if (((BaseActivity) getActivity()).getRetrofit() != null) {
            String servData = NetHelper.getNoField(url, ((BaseActivity) getActivity()).getRetrofit());
            if (!"interrupted".equals(servData)) {//判断是否退出本页面
                if (TextUtils.isEmpty(servData)) {
                    loadError();
                    return;
                }
                // Both calls are queued to the UI thread in this order, so types is filled before
                // refreshView reads it.
                parseMenus(servData);
                refreshView();
            }
        }
    }

    @UiThread
    void parseMenus(String servData) {
        List<InfoType> list = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(servData);
            // optInt gives 0 when status is missing or not a number, so such a reply takes the
            // error branch. Any non-zero status counts as success.
            String status = jsonObject.optInt("status") + "";
            if (!"0".equals(status)) {
                String data = jsonObject.optString("data");
                Gson gson = new Gson();
                Type listType = new TypeToken<List<InfoType>>() {
                }.getType();
                // Gson yields null for an empty data string, which is why the result is checked
                // below.
                List<InfoType> ts = gson.fromJson(data, listType);
                if (ts != null) {
                    list.addAll(ts);
                }
            } else {
                showToastInUI(getActivity(), jsonObject.optString("desc"));
            }
        } catch (JSONException | JsonSyntaxException e) {
            Loger.e("json parse error-->>" + e.getMessage());
        }
        // types is replaced even after a parse error. In that case it is left empty, or holds only
        // the local ranking entry.
        types.clear();
        types.addAll(list);
        // Every menu except the bookshelf gets a local ranking tab at the end. For example, a
        // two-entry menu yields three tabs.
        if (!"知识书架".equals(_title)) {
            InfoType infoType = new InfoType();
            infoType.setTitle("统计排行");
            infoType.setUrl("http://partybuild.example:8000/mobile/cms/getStaticsPageByPerson" + "?pid=9828717" + "&pageSize=20&pageIndex=0");
            types.add(infoType);
        }
    }

    private void setTabFragment() {
        // Existing pages are cleared only when there are new ones, so an empty types keeps the
        // current tabs instead of blanking the pager.
        if (mTabPageAdapter != null) {
            if (types.size() > 0)
                mTabPageAdapter.clear();
            for (InfoType infoType : types) {
                Fragment fragment;
                // The tab title alone picks the page type, so a server entry with this same title
                // also opens the statistics page.
                if ("统计排行".equals(infoType.getTitle())) {
                    fragment = new InformationStaticsFragment_();
                } else {
                    fragment = new InformationListFragment_();
                }
                Bundle bundle = new Bundle();
                // The key matches the _url fragment argument that both page types read.
                bundle.putString("_url", infoType.getUrl());
                fragment.setArguments(bundle);
                mTabPageAdapter.addFragment(fragment, infoType.getTitle());
            }
            mTabPageAdapter.notifyDataSetChanged();
        }
    }

    @UiThread
    protected void refreshView() {
        // Fixed mode, which spreads the tabs evenly, is used only when there are at most four tabs
        // and no title is longer than four characters. For example, three two-character titles
        // switch to fixed, while five tabs or one five-character title leave the mode unchanged.
        if (types.size() <= 4) {
            boolean moreLarge = false;
            for (InfoType infoType : types) {
                if (infoType.getTitle().length() > 4) {
                    moreLarge = true;
                    break;
                }
            }
            if (!moreLarge) {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }
        }
        setTabFragment();
    }

    @Override
    public void onDestroy() {
        // Cancels a queued menu fetch and interrupts one that is already running.
        BackgroundExecutor.cancelAll("InformationFragment_loadData", true);
        super.onDestroy();
    }
}
