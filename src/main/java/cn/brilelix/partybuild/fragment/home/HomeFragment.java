/*
 * Builds the home page list for the logged-in member. setViews reads the member id from the local
 * user store. The overridden loadData then fetches the home data on a background thread and hands
 * the reply to parseMessages on the UI thread. parseMessages assembles HomeData sections in order:
 * the navigation columns (type 1), the picture list (type 2, only when non-empty), then the
 * per-column info lists. Navigation items are saved to the Realm article store and merged into the
 * static selected and unselected lists that ColumnFragment edits, so the user's column choices are
 * kept across reloads. Item taps open the screen matching the item's title, or a web view for
 * other titles that carry a URL.
 */
package cn.brilelix.partybuild.fragment.home;

import android.text.TextUtils;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.WebViewActivity_;
import cn.brilelix.partybuild.activity.base.BaseActivity;
import cn.brilelix.partybuild.activity.help.HelpActivity_;
import cn.brilelix.partybuild.activity.home.ColumnActivity_;
import cn.brilelix.partybuild.activity.infomation.InformationActivity_;
import cn.brilelix.partybuild.activity.instructor.InstructorActivity_;
import cn.brilelix.partybuild.activity.organlife.OrganLifeActivity_;
import cn.brilelix.partybuild.activity.visitcontact.VisitContactActivity_;
import cn.brilelix.partybuild.activity.voluntaryservice.VoluServiceActivity_;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.adapter.home.HomeAdapter;
import cn.brilelix.partybuild.data.home.Article;
import cn.brilelix.partybuild.data.home.HomeData;
import cn.brilelix.partybuild.data.server.ArticleServer;
import cn.brilelix.partybuild.data.server.UserServer;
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
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_home)
public class HomeFragment extends BaseRecycleFragment {
    public static final String TAG = HomeFragment.class.getName();
    /**
     * Created in setViews. parseMessages uses it to store navigation items and to test list
     * membership.
     */
    private ArticleServer mArticleServer;
    UserServer mUserServer = new UserServer();

    @ViewById
    TextView title;
    int partyMemberId;

    @AfterViews
    void setViews() {
        title.setText("主页");
        // Read once after views are set. loadData appends it to the request's query string.
        partyMemberId=  mUserServer.queryUserFromRealm().getPartyMemberId();
        setNoMoreFooter();
        mArticleServer=new ArticleServer();
    }

    /**
     * Backs the HomeAdapter. parseMessages replaces its contents in place rather than the
     * reference, so the adapter built in createAdapter keeps seeing the current data.
     */
    List<HomeData> mHomeDataList = new ArrayList<>();

    /**
     * 返回adapter
     *
     * @return BaseAdapter
     */
    @Override
    protected BaseAdapter createAdapter() {
        return new HomeAdapter(getActivity(), mHomeDataList);
    }


    @Override
    @Background(id = "HomeFragment_loadData")
    protected void loadData() {
        String servData = NetHelper.getNoField("http://partybuild.example:8000/mobile/frontIndex/getAppIndex2?isIndex=0&pid=9828717&isParent=1&partyMemberId="
                + partyMemberId, ((BaseActivity) getActivity()).getRetrofit());
        // A reply equal to "interrupted" is dropped. An empty reply reports an error. Otherwise
        // parsing is posted to the UI thread and refreshView is called.
        if (!"interrupted".equals(servData)) {
            if (TextUtils.isEmpty(servData)) {
                loadError();
            } else {
                parseMessages(servData);
                refreshView();
            }
        }
    }

    @UiThread
    void parseMessages(String servData) {

        // Sections collect here and are copied into mHomeDataList at the end, whatever happens. A
        // status-0 reply leaves the page empty, and a JSON error keeps only the sections built
        // before it.
        List<HomeData> list = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(servData);
            int status = jsonObject.optInt("status");
            if ("0".equals(status + "")) {
                showToastInUI(getActivity(), jsonObject.optString("desc"));
            } else {
                // optString gives "" for a missing key. new JSONObject("") then throws a
                // JSONException, which the catch below handles.
                String data = jsonObject.optString("data");
                if (data != null) {
                    JSONObject mJsonObject = new JSONObject(data);

                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<Article>>() {
                    }.getType();

                    String appNav = mJsonObject.optString("appNav");
                    appNav = appNav.trim();
                    // A missing appNav leaves an empty string, which Gson turns into null. The
                    // check below replaces that with an empty list.
                    List<Article> appNavList = gson.fromJson(appNav, listType);
                    if (appNavList == null) {
                        appNavList = new ArrayList<>();
                    }
                    // Every navigation item gets its icon from its title, is marked checked and
                    // gets login type 1 before being stored.
                    for (Article article:appNavList) {
                        article.setImgRes(getImgRes(article.getTitle()));
                        article.setChecked(true);
                        article.setLoginType(1);
                    }
                    mArticleServer.addArticlesToRealms(appNavList);

                    Loger.d(appNavList);
                    List<Article> showNav = new ArrayList<>();
                    //第一次，或已选栏目都已删除时重建
                    if (Article.selectedArticleList.isEmpty()) {
                        // Emptied first so the rebuild cannot leave duplicates from an earlier
                        // load.
                        Article.unselectedArticleList.clear();
                        for (Article article : appNavList) {
                            if (article.getChecked() && showNav.size() < 7) {
                                showNav.add(article);
                                Article.selectedArticleList.add(article);
                            } else {
                                Article.unselectedArticleList.add(article);
                            }
                        }
                    } else {
                        //已有栏目时,补充新增的数据
                        for (Article article : appNavList) {
                            // Later loads keep the user's choice. Items new to both lists join
                            // unselected, and items the server no longer sends are removed from
                            // both lists.
                            if (!mArticleServer.isInList(Article.selectedArticleList, article) && !mArticleServer.isInList(Article.unselectedArticleList, article)) {
                                Article.unselectedArticleList.add(article);
                            }
                        }

                        // Removals are collected first and applied with removeAll, because
                        // removing inside a for-each over the same list throws
                        // ConcurrentModificationException.
                        List<Article> tmpSelectedArticleList = new ArrayList<>();
                        for (Article article : Article.selectedArticleList) {

                            //删除已不存在的数据
                            if (!mArticleServer.isInList(appNavList, article)) {
                                tmpSelectedArticleList.add(article);
                            }
                        }
                        Article.selectedArticleList.removeAll(tmpSelectedArticleList);
                        List<Article> tmpUnSelectedArticleList = new ArrayList<>();
                        for (Article article : Article.unselectedArticleList) {
                            if (!mArticleServer.isInList(appNavList, article)) {
                                tmpUnSelectedArticleList.add(article);
                            }
                        }
                        Article.unselectedArticleList.removeAll(tmpUnSelectedArticleList);
                        // The shown columns follow the stored selected order, not the server's
                        // order.
                        showNav.addAll(Article.selectedArticleList);
                    }
                    // showNav is never null here, so the navigation section always comes first in
                    // the list, even when it holds no items.
                    if (showNav != null) {
                        list.add(new HomeData(showNav, 1));
                    }

                    String appPicture = mJsonObject.optString("appPicture");
                    appPicture = appPicture.trim();
                    List<Article> appPictureList = gson.fromJson(appPicture, listType);
                    // The picture section is added only when the server sent at least one picture.
                    if (appPictureList != null && !appPictureList.isEmpty()) {
                        list.add(new HomeData(appPictureList, 2));
                    }

                    String infoListByColumn = mJsonObject.optString("infoListByColumn");
                    infoListByColumn = infoListByColumn.trim();
                    Type homeDataListType = new TypeToken<List<HomeData>>() {
                    }.getType();
                    // Info lists are parsed straight into HomeData objects and appended after the
                    // fixed sections, in server order.
                    List<HomeData> infoListByColumns = gson.fromJson(infoListByColumn, homeDataListType);
                    if (infoListByColumns != null && !infoListByColumns.isEmpty()) {
                        list.addAll(infoListByColumns);
                    }

                    Loger.d(list.size());
                }
            }
        } catch (JSONException e) {
            Loger.e("json parse error-->>" + e.getMessage());
        }
        mHomeDataList.clear();
        mHomeDataList.addAll(list);
        Loger.d(mHomeDataList);
    }

    /**
     * Titles with no case keep the default ic_jzbf icon. Several titles share one icon.
     */
    private int getImgRes(String title) {
        int imgRes = R.drawable.ic_jzbf;
        switch (title) {
            case "结对帮扶":
                imgRes = R.drawable.ic_jzbf;
                break;
            case "党建地图":
                imgRes = R.drawable.ic_djdt;
                break;
            case "志愿服务":
                imgRes = R.drawable.ic_zyfw;
                break;
            case "预约党代表":
                imgRes = R.drawable.ic_yyddb;
                break;
            case "组织生活":
                imgRes = R.drawable.ic_zzsh;
                break;
            case "走访联系":
            case "联系服务群众":
                imgRes = R.drawable.ic_zflx;
                break;
            case "党费缴纳":
                imgRes = R.drawable.ic_dfjn;
                break;
            case "教育培训":
                imgRes = R.drawable.ic_jypx;
                break;
            case "党建资讯":
                imgRes = R.drawable.ic_djzx;
                break;
            case "我的接待":
                imgRes = R.drawable.ic_wdjd;
                break;
            case "我的提案":
                imgRes = R.drawable.ic_wdta;
                break;
            case "知识书架":
                imgRes = R.drawable.ic_wdta;
                break;
            case "党组织情况":
                imgRes = R.drawable.ic_dzzqk;
                break;
            case "党员情况":
                imgRes = R.drawable.ic_dyqk;
                break;
            case "党建指导员":
                imgRes = R.drawable.ic_dyqk;
                break;
            default:
                break;
        }
        return imgRes;
    }

    /**
     * 点击每一项的点击事件
     *
     * @param obj Object
     */
    @Override
    public void onAdapterItemClickListen(Object obj) {
        super.onAdapterItemClickListen(obj);
        Article article = (Article) obj;
        // Known titles open their own screens with the title as "_title". Any other title opens
        // the web view only when the item has a URL, passing its title, URL, image and date.
        // Without a URL, the tap does nothing beyond the base handler.
        if ("走访联系".equals(article.getTitle()) || "联系服务群众".equals(article.getTitle())) {
            openActivity(VisitContactActivity_.class, getActivity(), "_title", article.getTitle());
        } else if ("结对帮扶".equals(article.getTitle())) {
            openActivity(HelpActivity_.class, getActivity(), "_title", article.getTitle());
        } else if ("组织生活".equals(article.getTitle())) {
            openActivity(OrganLifeActivity_.class, getActivity(), "_title", article.getTitle());
        } else if ("志愿服务".equals(article.getTitle())) {
            openActivity(VoluServiceActivity_.class, getActivity(), "_title", article.getTitle());
        } else if ("党建指导员".equals(article.getTitle())) {
            openActivity(InstructorActivity_.class, getActivity(), "_title", article.getTitle());
        } else if ("党建资讯".equals(article.getTitle()) || "知识书架".equals(article.getTitle())) {
            openActivity(InformationActivity_.class, getActivity(), "_title", article.getTitle());
        } else if ("全部".equals(article.getTitle())) {
            // "全部" opens the column editor without extras.
            openActivity(ColumnActivity_.class, getActivity());
        } else {
            Loger.d("点击主页跳转");
            if(!TextUtils.isEmpty(article.getUrl())){
                Map<String,Object> map=new HashMap<>();
                map.put("_title",article.getTitle());
                map.put("_url",article.getUrl());
                map.put("_img",article.getImg());
                map.put("_date",article.getDate());
                openActivity(WebViewActivity_.class, getActivity(), map);
            }
        }
    }

    @Override
    public void onDestroy() {
        this.mUserServer.closeRealm();
        mArticleServer.closeRealm();
        // true interrupts a loadData that is already running. The id matches its @Background
        // annotation.
        BackgroundExecutor.cancelAll("HomeFragment_loadData", true);
        super.onDestroy();
    }
}
