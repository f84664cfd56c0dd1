/*
 * Shows a web page in an X5 web view inside a fragment, taking the address and the meeting type
 * name and code from fragment arguments. On every resume it installs fresh page and chrome clients
 * and the "Android" JavaScript bridge, then either loads the address (after copying the saved
 * cookie string into the cookie store) or reloads whatever page is showing. The page client sends
 * mail, map, phone and document or archive links to other apps, loads all other links in place,
 * and records each new page address in pageUrl. The bridge reads pageUrl and only opens the
 * meeting summary screen while the page sits under the app's server prefix or Constants.HOST_API.
 */
package cn.brilelix.partybuild.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.base.BaseActivity;
import cn.brilelix.partybuild.admin.activity.organlife.SysMeetingSummaryActivity_;
import cn.brilelix.partybuild.fragment.base.BaseFragment;
import cn.brilelix.partybuild.libs.tbswebview.X5WebView;
import cn.brilelix.partybuild.net.Constants;
import cn.brilelix.partybuild.util.Loger;
import cn.brilelix.partybuild.util.Prefs_;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import retrofit2.Retrofit;

/**
 * 文件描述：显示webview
 */
@EFragment(R.layout.fragment_webview)
public class WebviewFragment extends BaseFragment {

    private Retrofit retrofit;

    public static final String TAG = WebviewFragment.class.getName();
    public static final String CANCEL_FAVOURIT = "CancelFavourit";

    @FragmentArg
    String _url, _date, _img, _title; // 链接地址，日期，图片地址，标题
    public static final String URL = "_url";
    public static final String DATE = "_date";
    public static final String TITLE = "_title";
    public static final String IS_SHOW_TITLE = "_isShowTitle";
    public static final String COLUMN_ID = "_columnId";
    public static final String IMG = "_img";

    @Pref
    Prefs_ myPrefs;

    @FragmentArg
    String typeName,typeCode;

    @ViewById
    X5WebView mWebView;
    @ViewById
    NumberProgressBar progressbar;

    private WebSettings webSetting;

    private MyWebViewClient mMyWebViewClient;
    private MyWebChromeClient mMyWebChromeClient;

    private String webCookies; // webview的cookies
    /**
     * Written by the page client on each navigation and read by the bridge method; volatile so the
     * bridge sees the latest write even if it runs off the UI thread.
     */
    private volatile String pageUrl; // 当前页面地址，JS桥只对本服务器的页面开放


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window settings apply to the whole host activity, not just this fragment's views.
        getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
        try {
            // Build.VERSION.SDK is the API level as a string; a parse failure is caught and
            // logged, so the fragment still starts without the acceleration flag.
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
            Loger.e("数据获取出现异常-->>" + e.getMessage());
        }
    }

    private void loadUrl() {
        // A null or empty address shows a toast and loads nothing, leaving the web view blank.
        if (TextUtils.isEmpty(_url)) {
            showToastInUI(getActivity(), "数据地址错误");
        } else {
            // The test also passes "https" addresses; a relative one such as "news/1.html" becomes
            // the server prefix plus "news/1.html", and the rewrite stays in _url for later calls.
            if (!_url.startsWith("http")) {
                _url = "http://partybuild.example:8000/" + _url;
            }
            Loger.d("load url is--->>>" + _url);
            // Runs after the prefixing because setCookie binds the cookies to _url.
            setCookie();
            // Set before loading so the bridge check already passes for the first page.
            pageUrl = _url;
            mWebView.loadUrl(_url);
        }
    }


    /**
     * 设置cookie
     */
    void setCookie() {
        // The host activity must be a BaseActivity; the stored value is one cookie string.
        String cookies = ((BaseActivity) getActivity()).getMyPrefs().cookies().get();
        CookieManager cookieManager = CookieManager.getInstance();
        // Session cookies are dropped before the stored cookies are set, through the call pair
        // that matches the device's API level.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookies(null);
            cookieManager.flush();
        } else {
            cookieManager.removeSessionCookie();
            CookieSyncManager.getInstance().sync();
        }

        cookieManager.setAcceptCookie(true);
        // The whole stored string goes to the cookie store under the page address.
        cookieManager.setCookie(_url, cookies);
    }


    private void setWebView() {
        webSetting = mWebView.getSettings();
        mMyWebViewClient = new MyWebViewClient();
        mWebView.setWebViewClient(mMyWebViewClient);
        mMyWebChromeClient = new MyWebChromeClient();
        mWebView.setWebChromeClient(mMyWebChromeClient);
        // The page reaches the bridge as window.Android, e.g.
        // window.Android.addMettingSummaryIdsStrUrisIds(...).
        mWebView.addJavascriptInterface(new JavaScriptObject(), "Android");
    }

    @UiThread
    void refreshWebView(final String servData) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // servData is pasted as raw script text into the call to the page's
                    // androidDone function, so it must be a valid expression: a JSON object string
                    // works as is, while plain text needs its own quotes.
                    mWebView.loadUrl("javascript:androidDone(" + servData + ")");
                } catch (Exception e) {
                    Loger.e("JavaScriptObject", "调用失败");
                }
            }
        });
    }


    public class JavaScriptObject {

        @JavascriptInterface
        public void addMettingSummaryIdsStrUrisIds(String meetingId, String meetingContent, String files, String ids) {
            // A null pageUrl, meaning no page loaded yet, or a page outside both prefixes, makes
            // the call return with no effect.
            if (pageUrl == null || !(pageUrl.startsWith("http://partybuild.example:8000/") || pageUrl.startsWith(Constants.HOST_API))) {
                return;
            }
            // The map is handed to the host activity's openActivity as extras for the summary
            // screen; typeName and typeCode come from the fragment's arguments, not from the page.
            Map<String, Object> map = new HashMap<>();
            map.put("meetingId", meetingId);
            map.put("meetingContent", meetingContent);
            map.put("filePath", files);
            map.put("typeName", typeName);
            map.put("typeCode", typeCode);
            map.put("ids", ids);
            Loger.d("addMettingSummaryIdsStrUris");
            Loger.d(map);
            // If the fragment is detached, getActivity() is null and openActivity does nothing.
            openActivity(SysMeetingSummaryActivity_.class, getActivity(), map);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        try {
            // 通过反射调用webview的onPause
            mWebView.getClass().getMethod("onPause").invoke(mWebView, (Object[]) null);
        } catch (IllegalAccessException e) {
            Loger.e("webview Pause出现异常-->>" + e.getMessage());
        } catch (InvocationTargetException e) {
            Loger.e("webview Pause出现异常-->>" + e.getMessage());
        } catch (NoSuchMethodException e) {
            Loger.e("webview Pause出现异常-->>" + e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            mWebView.getClass().getMethod("onResume").invoke(mWebView, (Object[]) null);
        } catch (IllegalAccessException e) {
            Loger.e("webview Resume-->>" + e.getMessage());
        } catch (InvocationTargetException e) {
            Loger.e("webview Resume-->>" + e.getMessage());
        } catch (NoSuchMethodException e) {
            Loger.e("webview Resume-->>" + e.getMessage());
        }
        // Clients and the bridge are set up here, not once at creation, so they are in place
        // before any load below.
        setWebView();
        // A null URL means nothing has loaded yet; otherwise the current page reloads, which keeps
        // any page the user navigated to instead of going back to _url.
        if (mWebView.getUrl() == null) {
            loadUrl();
        } else {
            mWebView.reload();
        }

    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            // The view is destroyed before its clients are dropped, and super runs last so the
            // base class's flag and dialog cleanup follow.
            mWebView.destroy();
        }
        mMyWebViewClient = null;
        mMyWebChromeClient = null;
        mFontChangeListener = null;
        super.onDestroy();
    }


    class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean finishedJob = true;
            // A missing app for these schemes only shows a toast; the method still returns true.
            if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showToastInUI(getActivity(), "没有可以打开此链接的应用");
                }
            } else if (url.endsWith(".doc") || url.endsWith(".docx")
                    || url.endsWith(".pdf") || url.endsWith(".xls")
                    || url.endsWith(".xlsx") || url.endsWith(".ppt")
                    || url.endsWith(".pptx") || url.endsWith(".rar")
                    || url.endsWith(".zip")) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                } catch (Exception e) {
                    finishedJob = false;
                }
            } else {
                // Other links load in this same view instead of an outside browser.
                view.loadUrl(url);
            }

            return finishedJob;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Updated on every page start, redirects included, so the bridge check follows the
            // page actually showing.
            pageUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            CookieManager cookieManager = CookieManager.getInstance();
            // Keeps the cookies the store holds for the page that just finished.
            webCookies = cookieManager.getCookie(url);
            super.onPageFinished(view, url);
        }
    }


    class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar is hidden at 100 and shown again at any lower value, so it reappears on each
            // new load or reload.
            if (progressbar != null) {
                progressbar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressbar.setVisibility(View.GONE);
                } else {
                    progressbar.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * 修改字体大小
     */
    private FontChangeListener mFontChangeListener;

    public interface FontChangeListener {
        public void onFontChangeListener();
    }

    /**
     * Stored for later use; onDestroy clears it.
     */
    public void setFontChangeListener(FontChangeListener fontChangeListener) {
        mFontChangeListener = fontChangeListener;
    }

}
