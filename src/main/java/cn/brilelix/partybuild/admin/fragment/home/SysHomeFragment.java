/*
 * Builds the admin home screen from one server response fetched off the main thread: a shortcut
 * menu section (type 1), an optional picture carousel (type 2), and column content sections parsed
 * straight into HomeData. loadData fetches the response. parseMessages turns the JSON into
 * sections and refills mHomeDataList, which the HomeAdapter from createAdapter holds, and
 * refreshView then redraws. Shortcut choices persist across loads in Article's static selected and
 * unselected lists, and menu items are also saved to Realm through ArticleServer. Taps are routed
 * to screens by item title, and onDestroy closes both Realm handles and cancels any pending load.
 */
package cn.brilelix.partybuild.admin.fragment.home;

import android.text.TextUtils;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.WebViewActivity_;
import cn.brilelix.partybuild.activity.base.BaseActivity;
import cn.brilelix.partybuild.activity.home.ColumnActivity_;
import cn.brilelix.partybuild.activity.infomation.InformationActivity_;
import cn.brilelix.partybuild.activity.instructor.InstructorActivity_;
import cn.brilelix.partybuild.activity.visitcontact.VisitContactActivity_;
import cn.brilelix.partybuild.adapter.base.BaseAdapter;
import cn.brilelix.partybuild.adapter.home.HomeAdapter;
import cn.brilelix.partybuild.admin.activity.organlife.SysOrganLifeActivity_;
import cn.brilelix.partybuild.admin.activity.volun.SysVolunServActivity_;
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
public class SysHomeFragment extends BaseRecycleFragment {
    public static final String TAG = SysHomeFragment.class.getName();

    @ViewById
    TextView title;


    /**
     * Created in setViews and closed in onDestroy, so parseMessages depends on setViews having run
     * first.
     */
    private ArticleServer mArticleServer;
    UserServer mUserServer = new UserServer();
    /**
     * Read once from the stored user in setViews and appended as the last query parameter of the
     * home request.
     */
    int partyMemberId;
    /**
     * Shared with the HomeAdapter by reference; parseMessages clears and refills it in place so
     * the adapter keeps seeing the same list.
     */
    List<HomeData> mHomeDataList = new ArrayList<>();

    @AfterViews
    void setViews() {
        title.setText("主页");

        // Requires a user record already stored in Realm; its member id fixes which home data the
        // later request asks for.
        partyMemberId = mUserServer.queryUserFromRealm().getPartyMemberId();
        setNoMoreFooter();
        mArticleServer = new ArticleServer();
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new HomeAdapter(getActivity(), mHomeDataList);
    }

    @Override
    @Background(id = "SysHomeFragment_loadData")
    protected void loadData() {
        // Runs on the AndroidAnnotations background executor under the same id that onDestroy
        // cancels. An "interrupted" result is dropped without any UI change, an empty one reports
        // loadError, and anything else is parsed and shown.
        String servData = NetHelper.getNoField("http://partybuild.example:8000/mobile/frontIndex/getAppIndex2?isIndex=0&pid=9828717&isParent=1&partyMemberId=" + partyMemberId, ((BaseActivity) getActivity()).getRetrofit());
        if (!"interrupted".equals(servData)) {
            if (TextUtils.isEmpty(servData)) loadError();
            else {
                // parseMessages is a @UiThread method, so this call posts the parsing to the main
                // thread rather than running it here.
                parseMessages(servData);
                refreshView();
            }
        }
    }

    @UiThread
    void parseMessages(String servData) {
        List<HomeData> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(servData);
            // The status is compared as the text of optInt, so a missing or non-numeric status
            // also counts as 0 and shows the server's desc message as a toast instead of parsing
            // data.
            if (!"0".equals(jsonObject.optInt("status") + "")) {
                String data = jsonObject.optString("data");
                if (data != null) {
                    JSONObject mJsonObject = new JSONObject(data);
                    Gson gson = new Gson();

                    //常用菜单
                    Type listType = new TypeToken<List<Article>>() {}.getType();
                    // optString yields an empty string for a missing key, and Gson returns null
                    // for empty input, which the check below turns into an empty list.
                    String appNav = mJsonObject.optString("appNav").trim();
                    List<Article> appNavList = gson.fromJson(appNav, listType);
                    if (appNavList == null) {
                        appNavList = new ArrayList<>();
                    }
                    // Every menu item gets a local icon chosen by its title, is marked checked and
                    // is given login type 2 before being saved to Realm.
                    for (Article article : appNavList) {
                        article.setImgRes(getImgRes(article.getTitle()));
                        article.setChecked(true);
                        article.setLoginType(2);
                    }
                    mArticleServer.addArticlesToRealms(appNavList);
                    Loger.d(appNavList);

                    List<Article> showNav = new ArrayList<>();
                    // These static lists outlive this fragment and keep the user's shortcut choice
                    // between loads. The selected one is empty before the first successful parse
                    // or once every selected shortcut was dropped; both are then built afresh.
                    if (Article.selectedArticleListSys.isEmpty()) {
                        Article.unselectedArticleListSys.clear();
                        for (Article article : appNavList) {
                            // All items were just marked checked, so this takes the first seven in
                            // server order as shown shortcuts; with ten items, seven are selected
                            // and three go to the unselected list.
                            if (article.getChecked() && showNav.size() < 7) {
                                showNav.add(article);
                                Article.selectedArticleListSys.add(article);
                            } else {
                                Article.unselectedArticleListSys.add(article);
                            }
                        }
                    } else {
                        // Merge branch: items new from the server join the unselected list, and
                        // items the server no longer sends are dropped from both lists, so each
                        // saved choice survives only while the server still offers it.
                        for (Article article : appNavList) {
                            if (!mArticleServer.isInList(Article.selectedArticleListSys, article) && !mArticleServer.isInList(Article.unselectedArticleListSys, article)) {
                                Article.unselectedArticleListSys.add(article);
                            }
                        }
                        // Removals are collected first and applied with removeAll after each loop,
                        // because removing from a list while iterating over it would throw
                        // ConcurrentModificationException.
                        List<Article> tmpSelectedArticleListSys = new ArrayList<>();
                        for (Article article : Article.selectedArticleListSys) {
                            if (!mArticleServer.isInList(appNavList, article)) {
                                tmpSelectedArticleListSys.add(article);
                            }
                        }
                        Article.selectedArticleListSys.removeAll(tmpSelectedArticleListSys);

                        List<Article> tmpUnSelectedArticleListSys = new ArrayList<>();
                        for (Article article : Article.unselectedArticleListSys) {
                            if (!mArticleServer.isInList(appNavList, article)) {
                                tmpUnSelectedArticleListSys.add(article);
                            }
                        }
                        Article.unselectedArticleListSys.removeAll(tmpUnSelectedArticleListSys);
                        showNav.addAll(Article.selectedArticleListSys);
                    }

                    // The shortcut section is always added, even with no items.
                    if (showNav != null) list.add(new HomeData(showNav, 1));

                    //轮播图片信息
                    String appPicture = mJsonObject.optString("appPicture").trim();
                    List<Article> appPictureList = gson.fromJson(appPicture, listType);
                    // The carousel section appears only when at least one picture was parsed.
                    if (appPictureList != null && !appPictureList.isEmpty())
                        list.add(new HomeData(appPictureList, 2));

                    //首页主体内容
                    String infoListByColumn = mJsonObject.optString("infoListByColumn").trim();
                    Type listType2 = new TypeToken<List<HomeData>>() {}.getType();
                    List<HomeData> infoListByColumns = gson.fromJson(infoListByColumn, listType2);
                    if (infoListByColumns != null && !infoListByColumns.isEmpty())
                        list.addAll(infoListByColumns);
                }
            } else showToastInUI(getActivity(), jsonObject.optString("desc"));
        } catch (JSONException e) {
            // Parse errors are only logged; the steps below still run, so the screen shows
            // whatever sections were built before the error, possibly none.
            Loger.e("json parse error-->>" + e.getMessage());
        }


        // Replaced only after the whole parse, so the shared list never holds a mix of old and new
        // sections.
        mHomeDataList.clear();
        mHomeDataList.addAll(list);
        Loger.d(mHomeDataList);
    }


    /**
     * Maps a shortcut title to its icon, falling back to a default icon for unknown titles;
     * several titles share one icon. The title must not be null, because a string switch throws
     * NullPointerException on null.
     */
    private int getImgRes(String title) {
        int imgRes = R.drawable.ic_jzbf;
        switch (title) {
            case "党费缴纳":
                imgRes = R.drawable.ic_dfjn;
                break;
            case "党员情况":
                imgRes = R.drawable.ic_dyqk;
                break;
            case "我的提案":
                imgRes = R.drawable.ic_wdta;
                break;
            case "预约党代表":
                imgRes = R.drawable.ic_yyddb;
                break;
            case "党建地图":
                imgRes = R.drawable.ic_djdt;
                break;
            case "我的接待":
                imgRes = R.drawable.ic_wdjd;
                break;
            case "志愿服务":
                imgRes = R.drawable.ic_zyfw;
                break;
            case "精准帮扶":
                imgRes = R.drawable.ic_jzbf;
                break;
            case "走访联系":
            case "联系服务群众":
                imgRes = R.drawable.ic_zflx;
                break;
            case "组织生活":
                imgRes = R.drawable.ic_zzsh;
                break;
            case "党组织情况":
                imgRes = R.drawable.ic_dzzqk;
                break;
            case "教育培训":
                imgRes = R.drawable.ic_jypx;
                break;
            case "党建资讯":
                imgRes = R.drawable.ic_djzx;
                break;
            case "知识书架":
                imgRes = R.drawable.ic_wdta;
                break;
            case "党建指导员":
                imgRes = R.drawable.ic_dyqk;
                break;
        }
        return imgRes;
    }


    /**
     * Assumes the adapter passes an Article. Titles with their own screen open it with the title
     * as "_title". Any other item opens the web view with its title, url, image and date, but only
     * when it has a url; otherwise the tap does nothing.
     */
    @Override
    public void onAdapterItemClickListen(Object o) {
        super.onAdapterItemClickListen(o);
        Article article = (Article) o;
        if ("走访联系".equals(article.getTitle()) || "联系服务群众".equals(article.getTitle())) {
            openActivity(VisitContactActivity_.class, getActivity(), "_title", article.getTitle());
        } else if ("组织生活".equals(article.getTitle())) {
            openActivity(SysOrganLifeActivity_.class, getActivity(), "_title", article.getTitle());
        } else if ("志愿服务".equals(article.getTitle())) {
            openActivity(SysVolunServActivity_.class, getActivity(), "_title", article.getTitle());
        } else if ("党建指导员".equals(article.getTitle())) {
            openActivity(InstructorActivity_.class, getActivity(), "_title", article.getTitle());
        } else if ("党建资讯".equals(article.getTitle()) || "知识书架".equals(article.getTitle())) {
            openActivity(InformationActivity_.class, getActivity(), "_title", article.getTitle());
        } else if ("党建咨询".equals(article.getTitle())) {
            openActivity(InformationActivity_.class, getActivity(), "_title", article.getTitle());
        } else if ("全部".equals(article.getTitle())) {
            openActivity(ColumnActivity_.class, getActivity());
        } else {
            Loger.d("点击主页跳转");
            if (!TextUtils.isEmpty(article.getUrl())) {
                Map<String, Object> map = new HashMap<>();
                map.put("_title", article.getTitle());
                map.put("_url", article.getUrl());
                map.put("_img", article.getImg());
                map.put("_date", article.getDate());
                openActivity(WebViewActivity_.class, getActivity(), map);
            }
        }
    }

    @Override
    public void onDestroy() {
        mUserServer.closeRealm();
        mArticleServer.closeRealm();
        // The id must match the one on loadData's @Background for the cancel to reach it; true
        // allows interrupting a running request.
        BackgroundExecutor.cancelAll("SysHomeFragment_loadData", true);
        super.onDestroy();
    }

}
