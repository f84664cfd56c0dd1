/*
 * Builds a Retrofit client on HOST_API with a configured Gson converter, from settings gathered
 * through chained setters. Callers set timeouts, the interceptor flag and a listener, then call
 * setRetrofit, which makes a new OkHttpClient and Retrofit every time. Only the listener field is
 * read later, on each request.
 */
package cn.brilelix.partybuild.net;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import cn.brilelix.partybuild.BuildConfig;

import io.realm.RealmObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtil {

    private Retrofit retrofit;
    private int mConnectTimeout;
    private int mReadTimeout;
    private boolean isInterceptor;

    private IInterceptorListener mInterceptorListener;

    /**
     * Timeouts and the interceptor flag are read only here, so setters called afterwards affect
     * just the next call.
     */
    public Retrofit setRetrofit() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);// 只在调试版记录请求内容
        Interceptor listener = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The field is read per request, so a listener set after building still applies;
                // with none, the request passes through unchanged.
                if (mInterceptorListener != null)
                    return mInterceptorListener.setResponse(chain);
                return  chain.proceed(chain.request());
            }
        };
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Added before the listener interceptor, so it logs the request before the listener sees
        // it and the response that the listener returns.
        httpClient.addInterceptor(logging);
        // Zero, the field default, keeps OkHttp's own timeout; values are milliseconds, e.g. 15000
        // for fifteen seconds.
        if (mConnectTimeout != 0) {
            httpClient.connectTimeout(mConnectTimeout, TimeUnit.MILLISECONDS);
        }
        if (mReadTimeout != 0) {
            httpClient.readTimeout(mReadTimeout, TimeUnit.MILLISECONDS);
        }
        // Without this flag the listener is never installed, even if addIInterceptorListener was
        // called.
        if (isInterceptor) {
            httpClient.addInterceptor(listener);
        }
        OkHttpClient client = httpClient.build();
        retrofit = new Retrofit.Builder()
                .baseUrl(Constants.HOST_API)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();
        return retrofit;
    }

    /**
     * An instance initializer, so it is ready before setRetrofit runs; the quoted T and Z are
     * literal characters, so times are read in the default time zone.
     */
    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // Fields declared in RealmObject subclasses are still serialized.
                    return f.getDeclaringClass().equals(RealmObject.class);//只过滤RealmObject自身的字段
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;//不过滤任何类
                }
            }).create();


    public interface IInterceptorListener {
        Response setResponse(Interceptor.Chain chain) throws IOException;
    }


    /**
     * Returns this so the setters can be chained before setRetrofit.
     */
    public RetrofitUtil setReadTimeout(int readTimeout) {
        mReadTimeout = readTimeout;
        return this;
    }

    public RetrofitUtil setConnectTimeout(int connectTimeout) {
        mConnectTimeout = connectTimeout;
        return this;
    }

    public RetrofitUtil setInterceptor(boolean interceptor) {
        isInterceptor = interceptor;
        return this;
    }

    public RetrofitUtil addIInterceptorListener(IInterceptorListener listener) {
        mInterceptorListener = listener;
        return this;
    }

}
