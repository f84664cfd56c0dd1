/*
 * Every screen registers with ActivitysManager in onCreate and unregisters in onDestroy, so
 * AppExit can finish the whole stack. onCreate also builds one Retrofit per activity. Its
 * interceptor reads the cookies preference on every request, so cookies stored after a login reach
 * later calls without a rebuild. The openActivity overloads send their extras through putExtra,
 * which picks the Intent overload from each value's runtime type. isDestroy is set at the start of
 * onDestroy and keeps progress dialogs and error toasts off a screen that is being torn down.
 */
package cn.brilelix.partybuild.activity.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.net.RetrofitUtil;
import cn.brilelix.partybuild.util.Prefs_;
import cn.brilelix.partybuild.util.ToastUtils;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

import retrofit2.Retrofit;

/**
 * Base of every screen: the Retrofit its requests go through (sending the stored login cookies),
 * the stored settings, opening screens and fragments, toasts, the progress dialog and a
 * double-click guard.
 */
@EActivity
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Minimum gap, in milliseconds, between two clicks that hasClick accepts.
     */
    private static final long CLICK_INTERVAL = 800;

    /**
     * Injected stored settings, including the cookies the interceptor attaches to each request.
     */
    @Pref
    protected Prefs_ myPrefs;

    /**
     * Built in onCreate, so it is null before that; fragments reach it through getRetrofit.
     */
    protected Retrofit mRetrofit;
    /**
     * Set at the start of onDestroy and never cleared; showProgressDialog and loadError check it.
     */
    protected boolean isDestroy;

    private ProgressDialog mProgressDialog;
    /**
     * Starts at minus the interval so the very first click always passes: at elapsedRealtime 0 the
     * gap is 0 - (-800) = 800, which is not below 800.
     */
    private long lastClickTime = -CLICK_INTERVAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering first means AppExit can finish this screen even while it is still loading.
        ActivitysManager.getActivitysManager().addActivity(this);
        mRetrofit = new RetrofitUtil()
                .setInterceptor(true)
                .addIInterceptorListener(new RetrofitUtil.IInterceptorListener() {
                    @Override
                    public Response setResponse(Interceptor.Chain chain) throws IOException {
                        Request.Builder request = chain.request().newBuilder();
                        // Read per request rather than once, so a later login's cookies apply to
                        // requests from an already open screen.
                        String cookies = myPrefs.cookies().get();
                        // With no stored cookies the request goes out unchanged, without an empty
                        // Cookie header.
                        if (!TextUtils.isEmpty(cookies)) {
                            request.header("Cookie", cookies);
                        }
                        return chain.proceed(request.build());
                    }
                })
                .setRetrofit();
    }

    @Override
    protected void onDestroy() {
        // Set before the dialog is dismissed, so background work that ends during teardown already
        // sees the screen as gone.
        isDestroy = true;
        // Closes any dialog still showing, so it does not outlive its activity's window.
        dismissProgressDialog();
        ActivitysManager.getActivitysManager().removeActivity(this);
        super.onDestroy();
    }

    public Retrofit getRetrofit() {
        return mRetrofit;
    }

    public Prefs_ getMyPrefs() {
        return myPrefs;
    }

    public void openActivity(Class<?> pClass) {
        startActivity(new Intent(this, pClass));
    }

    public void openActivity(Class<?> pClass, String pKey, Object pValue) {
        Intent intent = new Intent(this, pClass);
        putExtra(intent, pKey, pValue);
        startActivity(intent);
    }

    public void openActivity(Class<?> pClass, Map<String, Object> map) {
        startActivity(intent(pClass, map));
    }

    public void openActivityForResult(Class<?> pClass, int requestCode) {
        startActivityForResult(new Intent(this, pClass), requestCode);
    }

    public void openActivityForResult(Class<?> pClass, int requestCode, Map<String, Object> map) {
        startActivityForResult(intent(pClass, map), requestCode);
    }

    /**
     * Each map entry becomes one extra; an empty map gives a plain intent, and the map must not be
     * null.
     */
    private Intent intent(Class<?> pClass, Map<String, Object> map) {
        Intent intent = new Intent(this, pClass);
        for (Map.Entry<String, Object> e : map.entrySet()) {
            putExtra(intent, e.getKey(), e.getValue());
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    private static void putExtra(Intent intent, String key, Object value) {
        if (value instanceof String) {
            intent.putExtra(key, (String) value);
        } else if (value instanceof Integer) {
            // Unboxing selects the int overload, so the receiver must read it as an int, as the
            // year extras do.
            intent.putExtra(key, (int) (Integer) value);
        } else if (value instanceof Long) {
            intent.putExtra(key, (long) (Long) value);
        } else if (value instanceof Boolean) {
            intent.putExtra(key, (boolean) (Boolean) value);
        } else if (value instanceof Double) {
            intent.putExtra(key, (double) (Double) value);
        } else if (value instanceof Float) {
            intent.putExtra(key, (float) (Float) value);
        } else if (value instanceof Parcelable) {
            intent.putExtra(key, (Parcelable) value);
        } else if (value instanceof ArrayList
                && (((ArrayList) value).isEmpty() || ((ArrayList) value).get(0) instanceof Parcelable)) {
            intent.putParcelableArrayListExtra(key, (ArrayList<Parcelable>) value);
        } else if (value instanceof Serializable) {
            intent.putExtra(key, (Serializable) value);
        }
    }

    /** Shows the fragment in the container (replacing what is there); answers the commit id. */
    public int showFragment(int id, Fragment fragment, String tag) {
        // replace removes every fragment in the container first. Without addToBackStack, commit
        // answers a negative number rather than a back stack id.
        return getSupportFragmentManager().beginTransaction().replace(id, fragment, tag).commit();
    }

    /** As showFragment, but back (or popBackStack) returns to what was shown before. */
    public int showFragmentCanBackStack(int id, Fragment fragment, String tag) {
        // The tag is also the name of the back stack entry.
        return getSupportFragmentManager().beginTransaction().replace(id, fragment, tag)
                .addToBackStack(tag).commit();
    }

    public void popBackStack() {
        getSupportFragmentManager().popBackStack();
    }

    /** Toasts a String or a string resource id; callable from any thread. */
    public void showToastInUI(final Object desc) {
        // When already on the UI thread, runOnUiThread runs the toast at once rather than posting
        // it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An Integer is taken as a string resource id; anything else goes through
                // String.valueOf, so null shows as "null".
                ToastUtils.showShort(BaseActivity.this,
                        desc instanceof Integer ? getString((Integer) desc) : String.valueOf(desc));
            }
        });
    }

    public void showProgressDialog(int pTitleResID, int pMessageResID) {
        // Once the screen is being destroyed, no new dialog is shown.
        if (isDestroy) {
            return;
        }
        // One dialog is reused for the life of the activity; a second call only replaces its title
        // and message.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            // It cannot be cancelled by the user, so every path that shows it must call
            // dismissProgressDialog, as loadError and onDestroy do.
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setTitle(pTitleResID);
        mProgressDialog.setMessage(getString(pMessageResID));
        mProgressDialog.show();
    }

    public void dismissProgressDialog() {
        // Does nothing when no dialog was built or it is already hidden, so it can be called on
        // any path.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /** True when called again within CLICK_INTERVAL of the last accepted click. */
    public boolean hasClick() {
        // For example, with a click accepted at 1000, a call at 1500 gives 500 < 800 and returns
        // true, leaving lastClickTime at 1000. A call at 1800 gives 800 and is accepted. Rejected
        // clicks do not move the window.
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** Sets the view's visibility (View.VISIBLE, INVISIBLE or GONE) when it differs. */
    protected void showView(View v, int isShow) {
        // A null view is ignored.
        if (v != null && v.getVisibility() != isShow) {
            v.setVisibility(isShow);
        }
    }

    @UiThread
    protected void loadError() {
        // After destroy, neither the dialog nor the toast is touched.
        if (!isDestroy) {
            dismissProgressDialog();
            showToastInUI(R.string.serverdata_error);
        }
    }
}
