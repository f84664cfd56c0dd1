/*
 * Retrofit interface whose methods each take the full request URL through @Url and return the raw
 * ResponseBody, left for the caller to read.
 */
package cn.brilelix.partybuild.net;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/** The app's requests; every address is given whole, the reply is read as text. */
public interface Api {
    @GET
    Call<ResponseBody> getNoField(@Url String url);

    /**
     * Map entries become query parameters.
     */
    @GET
    Call<ResponseBody> get(@Url String url, @QueryMap Map<String, Object> map);

    /**
     * Map entries become form-encoded body fields.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> post(@Url String url, @FieldMap Map<String, Object> map);

    /**
     * Sends the type text part plus the given file parts in one multipart body.
     */
    @Multipart
    @POST
    Call<ResponseBody> upload(@Url String url, @Part("type") RequestBody type, @Part List<MultipartBody.Part> files);
}
