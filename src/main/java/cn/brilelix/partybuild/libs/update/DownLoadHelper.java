/*
 * Downloads a file from a given URL with Retrofit, writes the response body to a local path, then
 * opens the system package installer on it. downFile builds a one-off client and enqueues
 * MyCallback, whose onResponse copies the stream and calls install. Failures end in the error
 * callback, an install-failure toast, or both, depending on where they occur.
 */
package cn.brilelix.partybuild.libs.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.net.Api;
import cn.brilelix.partybuild.util.Loger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static cn.brilelix.partybuild.net.Constants.HOST_API;

public class DownLoadHelper {

    /**
     * Called from onFailure and on IO errors while writing or closing streams; a null body only
     * shows a toast.
     */
    private ErrorCallBack mErrorCallBack;

    public DownLoadHelper(ErrorCallBack errorCallBack){
        mErrorCallBack=errorCallBack;
    }

    /**
     * saveFile is the full output path; a fresh Retrofit instance is built on every call, and the
     * result arrives asynchronously in MyCallback.
     */
    public void downFile(String saveFile, WeakReference<Context> context, String url) {
        Loger.d("下载地址: " + url);
        Retrofit.Builder builder = new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create()).baseUrl(HOST_API);
        Retrofit retrofit = builder.client(ProgressHelper.addProgress(null).build()).build();
        Api api = retrofit.create(Api.class);
        Call<ResponseBody> call = api.getNoField(url);
        // MyCallback resolves the weak reference at construction, so from here on it holds the
        // context strongly, or null if it was already cleared.
        call.enqueue(new MyCallback(saveFile, context));
    }

    /**
     * 安装应用
     */
    public void install(File file, Context context) {
        try {
            // ACTION_VIEW with the package-archive MIME type opens the installer; NEW_TASK lets
            // this start from a context outside an activity task.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            // Any exception here, from startActivity or from the Activity cast, is caught and
            // shown as the install-failure toast.
            context.startActivity(intent);
            ((Activity) context).finish();
        } catch (Exception e) {
            Toast.makeText(context, R.string.install_fail, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Inner, non-static class so it can reach mErrorCallBack and install of the enclosing helper.
     */
    class MyCallback implements Callback<ResponseBody> {

        private String savePath;
        private Context context;

        public MyCallback(String saveFile, WeakReference<Context> context) {
            this.savePath = saveFile;
            this.context = context.get();

        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            BufferedInputStream bufferedInputStream = null;
            try {
                // Retrofit leaves the body null for a non-2xx status, so such a response ends here
                // with a toast and no error callback.
                if (response.body() == null) {
                    Toast.makeText(context, R.string.install_fail, Toast.LENGTH_LONG).show();
                    return;
                }
                inputStream = response.body().byteStream(); // inputStream为输入流
                //创建文件
                File file = new File(savePath);
                // Creates or truncates the file; a missing parent directory throws, which lands in
                // the IOException branch.
                fileOutputStream = new FileOutputStream(file);
                bufferedInputStream = new BufferedInputStream(inputStream);
                int length = -1;
                byte[] bytes = new byte[1024];
                // Copies 1024-byte chunks until read returns -1; e.g. 2500 bytes take reads of
                // 1024, 1024 and 452.
                while ((length = bufferedInputStream.read(bytes)) != -1) {
                    fileOutputStream.write(bytes, 0, length);
                    fileOutputStream.flush();
                }
                if (file.exists()) {
                    // Runs before finally closes the output stream; each chunk has already been
                    // flushed.
                    install(file, context);
                } else {
                    Toast.makeText(context, R.string.install_fail, Toast.LENGTH_LONG).show();
                }
            } catch (IOException e) {
                mErrorCallBack.onErrorCallBack();
                Loger.e("安装出现异常-->>" + e.getMessage());
            } finally {
                // Closes output, buffered and raw streams in that order; a throw from one skips
                // the closes after it.
                try {
                    if (fileOutputStream != null)
                        fileOutputStream.close();
                    if (bufferedInputStream != null)
                        bufferedInputStream.close();
                    if (inputStream != null) inputStream.close();
                } catch (IOException e) {
                    mErrorCallBack.onErrorCallBack();
                    Loger.e("安装出现异常-->>" + e.getMessage());
                }
            }
        }

        /**
         * Retrofit calls this for network errors or cancellation, so both the callback and the
         * toast fire.
         */
        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            Loger.d("onFailure");
            mErrorCallBack.onErrorCallBack();
            Toast.makeText(context, R.string.install_fail, Toast.LENGTH_LONG).show();
        }
    }

    public interface ErrorCallBack{
        void onErrorCallBack();
    }
}
