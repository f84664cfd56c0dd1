/*
 * Hosts a WebviewFragment. It sets the toolbar title from the extras, then copies the extras into
 * a Bundle under the same keys and shows the fragment in the container.
 */
package cn.brilelix.partybuild.activity;

import android.os.Bundle;
import android.view.Gravity;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.base.ToolBarBaseActivity;
import cn.brilelix.partybuild.fragment.WebviewFragment;
import cn.brilelix.partybuild.fragment.WebviewFragment_;
import cn.brilelix.partybuild.util.Loger;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_container)
public class WebViewActivity extends ToolBarBaseActivity {

    @Extra
    String _title;
    @Extra
    String _url;
    @Extra
    String _date;
    @Extra
    String _img;
    @Extra
    String typeName;
    @Extra
    String typeCode;
    @Extra
    boolean _isShowTitle;

    @AfterViews
    void setViews() {
        // When the _isShowTitle extra is absent it defaults to false, and the no-argument
        // setBarTitle is used.
        if (_isShowTitle) {
            setBarTitle(_title, Gravity.CENTER);
        } else {
            setBarTitle();
        }
        WebviewFragment webviewFragment = new WebviewFragment_();
        Bundle bundle = new Bundle();
        bundle.putString("_title", _title);
        bundle.putString("_url", _url);
        bundle.putString("_img", _img);
        bundle.putString("typeName", typeName);
        bundle.putString("typeCode", typeCode);
        // The bundle is logged before _date is added, so the log never shows it.
        Loger.d(bundle);
        // Pages outside the app's own server can't be un-favourited
        if (_url == null || _url.startsWith("http://partybuild.example:8000/")) {
            bundle.putString("_date", _date);
        } else {
            bundle.putString("_date", "CancelFavourit");
        }
        webviewFragment.setArguments(bundle);
        showFragment(R.id.container, webviewFragment, WebviewFragment.TAG);
    }
}
