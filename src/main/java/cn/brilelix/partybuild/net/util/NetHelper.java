/*
 * Each public method builds an Api call from the given Retrofit and runs it through execute on the
 * calling thread; map-based calls drop null values first, and uploads build one part per file.
 */
package cn.brilelix.partybuild.net.util;

import java.io.File;
import java.io.InterruptedIOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.brilelix.partybuild.net.Api;
import cn.brilelix.partybuild.util.Loger;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Synchronous requests for background tasks. Each answers the reply's body text, "" when the
 * request failed (no Retrofit, refused, an error status), or "interrupted" when the calling
 * thread was interrupted (its task was cancelled).
 */
public class NetHelper {
    /**
     * Loaders compare replies with this text to tell a cancel from a failure.
     */
    public static final String INTERRUPTED = "interrupted";

    public static String getNoField(String url, Retrofit retrofit) {
        // A null Retrofit answers "" without sending any request.
        return retrofit == null ? "" : execute(retrofit.create(Api.class).getNoField(url));
    }

    public static String getByFieldMap(String url, Retrofit retrofit, Map<String, Object> map) {
        return retrofit == null ? "" : execute(retrofit.create(Api.class).get(url, noNulls(map)));
    }

    public static String postByFieldMap(String url, Retrofit retrofit, Map<String, Object> map) {
        return retrofit == null ? "" : execute(retrofit.create(Api.class).post(url, noNulls(map)));
    }

    /** Uploads the files as "file" parts beside a "type" part naming what they belong to. */
    public static String postMultiPic(String url, Retrofit retrofit, List<File> files, String type) {
        if (retrofit == null) {
            return "";
        }
        List<MultipartBody.Part> parts = new ArrayList<>();
        for (File file : files) {
            // The MIME type is guessed from the file name's extension, and unknown names fall back
            // to application/octet-stream.
            String mime = URLConnection.guessContentTypeFromName(file.getName());
            RequestBody body = RequestBody.create(MediaType.parse(mime == null ? "application/octet-stream" : mime), file);
            // Every file is sent under the same part name, with its own file name.
            parts.add(MultipartBody.Part.createFormData("file", file.getName(), body));
        }
        RequestBody typeBody = RequestBody.create(MediaType.parse("text/plain"), type);
        return execute(retrofit.create(Api.class).upload(url, typeBody, parts));
    }

    // A null value can't be sent; its key is left out.
    private static Map<String, Object> noNulls(Map<String, Object> map) {
        // LinkedHashMap keeps the caller's key order.
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (e.getValue() != null) {
                out.put(e.getKey(), e.getValue());
            }
        }
        return out;
    }

    private static String execute(Call<ResponseBody> call) {
        // An interrupt raised before the call means no request is sent.
        if (Thread.currentThread().isInterrupted()) {
            return INTERRUPTED;
        }
        try {
            Response<ResponseBody> response = call.execute();
            // An error status or a missing body both answer "".
            String text = response.isSuccessful() && response.body() != null ? response.body().string() : "";
            // An interrupt during the call wins over a body already read.
            return Thread.currentThread().isInterrupted() ? INTERRUPTED : text;
        } catch (Exception e) {
            Loger.e("request failed " + call.request().url() + " -->> " + e);
            // An InterruptedIOException whose message is "interrupted" counts as a cancel; any
            // other failure answers "" unless the thread is interrupted.
            boolean cancelled = e instanceof InterruptedIOException && INTERRUPTED.equals(e.getMessage());
            return cancelled || Thread.currentThread().isInterrupted() ? INTERRUPTED : "";
        }
    }
}
