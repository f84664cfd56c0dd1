/*
 * Subclasses get progress on the main thread even when post is called from the network thread.
 */
package cn.brilelix.partybuild.libs.update;

import android.os.Handler;
import android.os.Looper;

/**
 * Receives a download's progress on the main thread.
 */
public abstract class DownloadProgressHandler {

    private final Handler handler = new Handler(Looper.getMainLooper());

    protected abstract void onProgress(long bytesRead, long contentLength, boolean done);

    void post(final long bytesRead, final long contentLength, final boolean done) {
        // Each call queues one onProgress run, with the arguments captured in the lambda.
        handler.post(() -> onProgress(bytesRead, contentLength, done));
    }
}
