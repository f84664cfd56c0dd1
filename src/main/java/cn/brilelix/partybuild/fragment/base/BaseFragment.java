/*
 * Base fragment that passes navigation, fragment transactions, back-stack pops, toasts, progress
 * dialogs and repeat-click checks to its host activity, cast to ToolBarBaseActivity. Each helper
 * takes the activity and does nothing, or returns 0 or false, when it is null, which covers a
 * fragment that is detached. The isDestroy flag is set in onDestroy so that UI-thread callbacks
 * arriving afterwards can skip their work.
 */
package cn.brilelix.partybuild.fragment.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.base.ToolBarBaseActivity;

import java.util.Map;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment
public class BaseFragment extends Fragment {

    protected boolean isDestroy;

    // 打开其他activity
    protected void openActivity(Class<?> pClass, FragmentActivity cxt) {
        // The host must be a ToolBarBaseActivity, otherwise the cast throws ClassCastException.
        if (cxt != null) {
            ((ToolBarBaseActivity) cxt).openActivity(pClass);
        }

    }

    // 打开其他activity
    protected void openActivity(Class<?> pClass, FragmentActivity cxt, Map<String, Object> map) {
        if (cxt != null) {
            ((ToolBarBaseActivity) cxt).openActivity(pClass, map);
        }
    }

    protected void openActivity(Class<?> pClass, FragmentActivity cxt, String pKey, Object pValue) {
        if (cxt != null) {
            ((ToolBarBaseActivity) cxt).openActivity(pClass, pKey, pValue);
        }
    }


    protected int showFragment(int id, FragmentActivity cxt, Fragment fragment, String tag) {
        if (cxt == null) {
            return 0;
        }
        // Returns whatever the host returns; 0 only marks a null activity.
        return ((ToolBarBaseActivity) cxt).showFragment(id, fragment, tag);
    }


    protected int showFragmentCanBackStack(int id, FragmentActivity cxt, Fragment fragment, String tag) {
        if (cxt == null) {
            return 0;
        }
        return ((ToolBarBaseActivity) cxt).showFragmentCanBackStack(id, fragment, tag);
    }

    protected void popBackStack(FragmentActivity cxt) {
        if (cxt != null) {
            ((ToolBarBaseActivity) cxt).popBackStack();
        }
    }


    protected void setBackground(int colorId) {
        // Needs the fragment's view to exist, so it must be called between view creation and view
        // destruction.
        getView().setBackgroundResource(colorId);
    }

    protected void showToastInUI(FragmentActivity cxt, Object desc) {
        if (cxt != null) {
            ((ToolBarBaseActivity) cxt).showToastInUI(desc);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set after super so later UI-thread work, such as loadError, sees the fragment as gone.
        isDestroy = true;
        if (getActivity() != null) {
            // Closes any dialog opened through the host so it does not stay on screen after the
            // fragment ends.
            dismissProgressDialog(getActivity());
        }
    }


    protected void showProgressDialog(FragmentActivity cxt, int pTitleResID, int pMessageResID) {
        if (cxt != null) {
            ((ToolBarBaseActivity) cxt).showProgressDialog(pTitleResID, pMessageResID);
        }
    }


    protected void dismissProgressDialog(FragmentActivity cxt) {
        if (cxt != null) {
            ((ToolBarBaseActivity) cxt).dismissProgressDialog();
        }
    }


    protected boolean hasClick(FragmentActivity cxt) {
        if (cxt == null) {
            return false;
        }
        return ((ToolBarBaseActivity) cxt).hasClick();
    }


    /**
     * 判断view是否显示 0：可见 4：不可见 8：没有
     */
    protected void showView(View v, int isShow) {
        if (v != null) {
            if (v.getVisibility() != isShow) {
                v.setVisibility(isShow);
            }
        }
    }


    @UiThread
    protected void loadError() {
        // Runs on the UI thread and, once destroyed, shows no toast.
        if (!isDestroy) {
            showToastInUI(getActivity(), R.string.serverdata_error);
        }
    }

}
