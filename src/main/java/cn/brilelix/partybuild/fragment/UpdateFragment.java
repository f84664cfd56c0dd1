/*
 * Shows an update dialog with the release description and, on confirm, downloads the new APK while
 * a horizontal progress dialog tracks it. Confirm registers a progress handler with ProgressHelper
 * and starts a background task that, on Android M and later, first needs write-storage permission.
 * The download then runs either directly from that task or from the permission callback. Both
 * dialogs close when the handler reports completion, on a download error, or when permission is
 * denied, and onDestroy cancels the background task by its id.
 */
package cn.brilelix.partybuild.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.data.UpdateBean;
import cn.brilelix.partybuild.libs.update.DownLoadHelper;
import cn.brilelix.partybuild.libs.update.DownloadProgressHandler;
import cn.brilelix.partybuild.libs.update.ProgressHelper;
import cn.brilelix.partybuild.util.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;

/**
 * 更新
 */
@EFragment
public class UpdateFragment extends DialogFragment {
    public static final String TAG = UpdateFragment.class.getName();
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    @ViewById
    TextView updateDesc;
    @FragmentArg
    UpdateBean updateBean;

    private ProgressDialog progressDialog;
    private UpdateListener mUpdateListener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        // The window content view is passed only so the layout's root parameters resolve;
        // attachToRoot is false because the dialog attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_update, window.findViewById(android.R.id.content), false);
        // An alpha of 220 out of 255 gives a mostly opaque white background.
        window.setBackgroundDrawable(new ColorDrawable(Color.argb(220, 255, 255, 255)));
        // The dialog takes the full width, with its height fitted to the content.
        window.setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return view;
    }

    @AfterViews
    void setViews() {
        // A touch outside the dialog does not close it.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setTitle("更新详情");
        // Without an argument, the description view keeps its layout text.
        if (updateBean != null) {
            updateDesc.setText(updateBean.getDesc());
        }
    }

    @Click
    void confirm(View v) {
        // The update dialog stays open behind the progress dialog until the download finishes,
        // fails or is refused permission.
        showProgressDialog();
    }

    @Click
    void cancel(View v) {
        // The listener is notified before dismissal, but only if setUpdateListener was called
        // before the cancel button was pressed.
        if (mUpdateListener != null) {
            mUpdateListener.onCancelUpdateListener();
        }
        getDialog().dismiss();
    }


    public void setUpdateListener(UpdateListener updateListener) {
        mUpdateListener = updateListener;
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressNumberFormat("%1d KB/%2d KB");
        progressDialog.setTitle(getString(R.string.download));
        progressDialog.setMessage(getString(R.string.loading_please_wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The handler is registered before the download starts, so it is in place for the first
        // progress report.
        ProgressHelper.setProgressHandler(new DownloadProgressHandler() {
            @Override
            protected void onProgress(long bytesRead, long contentLength, boolean done) {
                // A length of -1 means the size is unknown, so 15 MB is assumed: max becomes 15360
                // KB, and 2,097,152 bytes read shows as 2048.
                contentLength = contentLength == -1 ? 15 * 1024 * 1024 : contentLength;
                progressDialog.setMax((int) (contentLength / 1024));
                progressDialog.setProgress((int) (bytesRead / 1024));
                // On completion, both the progress dialog and the update dialog close.
                if (done) {
                    progressDialog.dismiss();
                    getDialog().dismiss();
                }
            }
        });
        startDownLoadAPK();
    }

    /**
     * Runs off the UI thread, and the id lets onDestroy cancel it.
     */
    @Background(id = "UpdateFragment_startDownLoadAPK")
    void startDownLoadAPK() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Requesting through the fragment routes the answer to this fragment's
                // onRequestPermissionsResult with request code 1.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                return;// 授权后在onRequestPermissionsResult里下载
            }
        }
        downFile();
    }

    private void downFile() {
        // The path is fixed in the external storage root, so every update uses the same file name.
        String savePath = Environment.getExternalStorageDirectory() + "/langya_dangjian.apk";
        //已存在则删除之前的apk
        File file = new File(savePath);
        // A leftover APK from an earlier download is removed before the new one is written.
        if (file.exists()) {
            file.delete();
        }
        // The error callback closes both dialogs through dismisss, which is posted to the UI
        // thread because downFile can run on the background thread.
        new DownLoadHelper(new DownLoadHelper.ErrorCallBack() {
            @Override
            public void onErrorCallBack() {
                dismisss();
            }
        }).downFile(savePath, new WeakReference<>(getActivity()), updateBean.getApkPath());
    }

    @UiThread
    void dismisss() {
        // Either dialog may already be gone, so each one is checked before dismissal.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // A cancelled request and a denial both show a toast and close the dialogs. Only a
            // grant starts downFile, and it runs here on the callback's thread rather than through
            // the background task.
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // 如果请求被取消，那么结果数组为空
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downFile();
                } else {
                    ToastUtils.showShort(getActivity(), "Permission Denied");
                    dismisss();
                }
                return;
            }
            default:
                // Other request codes go to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDestroy() {
        // The true flag also interrupts a task that is already running, not only queued ones.
        BackgroundExecutor.cancelAll("UpdateFragment_startDownLoadAPK", true);
        // Dismissing here keeps the progress dialog from outliving the fragment.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        BackgroundExecutor.cancelAll("UpdateFragment_startDownLoadAPK", true);
        super.onDestroy();
    }

    /**
     * Implemented by the host to learn that the user declined the update.
     */
    public interface UpdateListener {
        void onCancelUpdateListener();
    }
}
