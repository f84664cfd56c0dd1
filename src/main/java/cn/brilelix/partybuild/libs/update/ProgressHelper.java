/*
 * A network interceptor wraps every response body in ProgressBody. Its source counts bytes as they
 * are read and posts the totals to the handler that the static field held when the response
 * arrived.
 */
package cn.brilelix.partybuild.libs.update;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Reports the bytes of each response body read through a client to the progress handler set
 * last.
 */
public class ProgressHelper {

    /**
     * Shared by all clients built here; set it before the download's response comes in, since a
     * later change misses bodies already wrapped.
     */
    private static DownloadProgressHandler progressHandler;

    public static void setProgressHandler(DownloadProgressHandler handler) {
        progressHandler = handler;
    }

    public static OkHttpClient.Builder addProgress(OkHttpClient.Builder builder) {
        // A null builder gets a fresh one.
        if (builder == null) {
            builder = new OkHttpClient.Builder();
        }
        return builder.addNetworkInterceptor(chain -> {
            Response response = chain.proceed(chain.request());
            return response.newBuilder().body(new ProgressBody(response.body(), progressHandler)).build();
        });
    }

    private static class ProgressBody extends ResponseBody {
        private final ResponseBody body;
        private final DownloadProgressHandler handler;
        private final BufferedSource source;

        ProgressBody(ResponseBody body, DownloadProgressHandler handler) {
            this.body = body;
            this.handler = handler;
            source = Okio.buffer(new ForwardingSource(body.source()) {
                long read;
                boolean done;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long n = super.read(sink, byteCount);
                    if (ProgressBody.this.handler != null && !done) {
                        // The first -1 marks the end, and after that no further progress is
                        // posted.
                        done = n == -1;
                        read += done ? 0 : n;
                        // Example: a 1000-byte body read as 400, then 600, then -1 posts 400/1000,
                        // 1000/1000, and 1000/1000 done. contentLength may be -1 when the server
                        // sent none.
                        ProgressBody.this.handler.post(read, contentLength(), done);
                    }
                    return n;
                }
            });
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            return source;
        }
    }
}
