/*
 * Sets up one shared HTTP stack: an OkHttp client with header, optional logging and cache
 * interceptors, a Retrofit builder using a Gson that tolerates empty numbers, and Rx helpers that
 * run calls on an IO thread and deliver results on the main thread. init must run before
 * createService, because the Retrofit builder is only created there. setDebug only takes effect if
 * it is called before init, since logging is chosen while the client is built. Each service is
 * built once per interface name and then reused from serviceCache.
 */
package com.daltalix.tenstherapy.net;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.android.volley.bean.ResultList;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.daltalix.tenstherapy.util.AppState;
import com.daltalix.tenstherapy.util.NetworkUtils;
import com.socks.library.KLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ApiClient {

    private static ApiClient instance;

    public static String baseUrl = "http://api.1-blog.com";
    private static boolean debug = false;
    private Map<String, Subscription> subscriptions = new ArrayMap<>();
    public OkHttpClient okHttpClient = null;
    private Retrofit.Builder retrofitBuilder = null;
    private Gson gson = null;

    /**
     * Keyed by the service interface's fully qualified name, and holds the proxy that Retrofit
     * created for it.
     */
    public ArrayMap<String, Object> serviceCache = new ArrayMap<String, Object>();

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * Wraps the callback in a ResultSubscriber that turns each ResultList into a success or error,
     * using id as the request tag. The request and unsubscribe run on the IO scheduler and results
     * arrive on the Android main thread, so callback code can touch views. The returned
     * Subscription lets the caller cancel.
     */
    public static <T> Subscription subscribe(Observable<? extends ResultList<T>> observable,
                                        String id, ResultCallback<ResultList<?>> callback) {
        ResultSubscriber<T> subscriber = new ResultSubscriber<T>(id, callback);
        return observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public static <T> Subscription subscribeWithLoading(boolean showLoading,
                                                Observable<? extends ResultList<T>> observable,
                                                String id, ResultCallback<ResultList<?>> callback) {
        // Posts the loading text as a StringHolder event before subscribing; BaseSubscriber later
        // posts an EmptyHolder event when the result or error arrives.
        if (showLoading) {
            EventBusHelper.postMessageEvent(AppState.getInstance().getLoadingText());
        }
        return subscribe(observable, id, callback);
    }

    /**
     * 设置是否打印调试信息
     *
     * @param flag
     */
    public static void setDebug(boolean flag) {
        debug = flag;
    }

    /**
     * 创建服务接口
     */
    public <S> S createService(Class<S> serviceClass) {
        // A cache hit returns the same proxy. On a miss, retrofitBuilder.build() makes a new
        // Retrofit instance, and retrofitBuilder is still null if init has not run.
        Object service = serviceCache.get(serviceClass.getName());
        if (service == null) {
            service = retrofitBuilder.build().create(serviceClass);
            serviceCache.put(serviceClass.getName(), service);
        }
        // The unchecked cast holds because the key is serviceClass's own name, so the stored
        // object was created for that interface.
        return (S) service;
    }

    /**
     * 这个方法需要在应用启动的时初始化
     *
     * @param headerProvider 提供请求头header
     * @param baseUrl        接口的基础地址
     */
    public void init(final Context context, final HeaderProvider headerProvider, String baseUrl) {
        // Runs on every request. When the provider returns headers, they replace all of the
        // request's headers, and a "cache" header is then set to the caller's value or "false" if
        // there was none. When the provider returns null, the request passes unchanged.
        Interceptor header = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = headerProvider.getHeaders() == null ? chain.request() : chain.request().newBuilder()
                        .headers(Headers.of(headerProvider.getHeaders()))
                        .header("cache", TextUtils.isEmpty(chain.request().headers().get("cache"))
                                ? "false" : chain.request().headers().get("cache"))
                        .build();
                return chain.proceed(request);
            }
        };

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(12, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);
        builder.addInterceptor(header);

        if (debug) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    // Marks the start of each logged GET with a separator line, so separate
                    // requests are easy to tell apart in the log.
                    if (message.startsWith("--> GET")) {
                        KLog.b("\n\n//==========================");
                    }
                    KLog.a(message);
                }
            });
            // BODY level logs full request and response headers and bodies.
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(logging);
        }

        Interceptor cacheInterceptor = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response originalResponse = null;
                // Only a "cache" header of exactly "true" takes the caching path; a missing or any
                // other value goes straight to the network.
                if (!"true".equals(chain.request().headers().get("cache"))) {
                    return chain.proceed(chain.request());
                } else {
                    KLog.c("需要缓存：" + chain.request().url());
                    // max-age 0 with max-stale 30 days lets OkHttp answer from a stored response
                    // up to 30 days old. This control is attached only when the device is offline.
                    CacheControl.Builder builder = new CacheControl.Builder();
                    builder.maxAge(0, TimeUnit.SECONDS);
                    builder.maxStale(30, TimeUnit.DAYS);
                    CacheControl cacheControl = builder.build();
                    Request request = chain.request();
                    if (!NetworkUtils.isNetworkConnected(context)) {
                        request = request.newBuilder().cacheControl(cacheControl).build();
                    }
                    originalResponse = chain.proceed(request);
                    if (!NetworkUtils.isNetworkConnected(context)) {
                        //无网络
                        return originalResponse.newBuilder().removeHeader("Pragma")
                                .header("Cache-Control", "public, only-if-cached, max-stale=" + 3600 * 24 * 7 * 4)
                                .build();
                    } else {
                        // 如果有网络
                        return originalResponse.newBuilder().removeHeader("Pragma")
                                .header("Cache-Control", "public ,max-age=" + 0)
                                .build();
                    }
                }
            }
        };

        // Stored in a "cache" folder under the app cache directory and capped at 10 MiB; OkHttp
        // evicts entries beyond that.
        File cacheDirectory = new File(context.getCacheDir(), "cache");
        int cacheSize = 10 * 1024 * 1024; // 10 MiB
        Cache cache = new Cache(cacheDirectory, cacheSize);

        // Added after the header interceptor, so it sees the "cache" header that interceptor set.
        builder.cache(cache).addInterceptor(cacheInterceptor);

        okHttpClient = builder.build();

        // The converter uses getGson(), so response parsing goes through the lenient number
        // adapters.
        retrofitBuilder = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .baseUrl(baseUrl)
                .client(okHttpClient);
    }

    /**
     * 获取Gson
     */
    public Gson getGson() {
        // Created once and reused. Adapters are registered for both boxed and primitive types
        // because Gson looks them up separately.
        if (gson == null) {
            gson = new GsonBuilder()
                    .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                    .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                    .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                    .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                    .registerTypeAdapter(Long.class, new LongTypeAdapter())
                    .registerTypeAdapter(long.class, new LongTypeAdapter())
                    .create();
        }
        return gson;
    }

    /**
     * Called on each request by the header interceptor. Returning null leaves requests untouched;
     * a map replaces all of their headers.
     */
    public interface HeaderProvider {
        Map<String, String> getHeaders();
    }

    /**
     * Writes doubles as plain JSON numbers. On read, "" or "null" become 0.0 instead of failing,
     * and text that is not a number throws JsonSyntaxException. Example: "" gives 0.0, "1.5" gives
     * 1.5, "abc" throws.
     */
    public class DoubleTypeAdapter implements JsonDeserializer, JsonSerializer<Double> {
        public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src);
        }

        public Double readDouble(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            try {
                // getAsString throws for JSON objects and arrays; that exception is swallowed, so
                // such input falls through to getAsDouble, which raises its own exception.
                if (json.getAsString().equals("") || json.getAsString().equals("null")) {//定义为double类型,如果后台返回""或者null,则返回0.00
                    return 0.00;
                }
            } catch (Exception ignore) {
            }
            try {
                return json.getAsDouble();
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return readDouble(json, typeOfT, context);
        }
    }

    /**
     * Same rules as DoubleTypeAdapter for long values: "" or "null" read as 0, "12" reads as 12,
     * and "x" throws JsonSyntaxException.
     */
    public class LongTypeAdapter implements JsonDeserializer, JsonSerializer<Long> {
        public JsonElement serialize(Long src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src);
        }

        public Long readLong(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            try {
                if (json.getAsString().equals("") || json.getAsString().equals("null")) {//定义为long类型,如果后台返回""或者null,则返回0
                    return 0L;
                }
            } catch (Exception ignore) {
            }
            try {
                return json.getAsLong();
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return readLong(json, typeOfT, context);
        }
    }

    /**
     * Same rules for int values: "" or "null" read as 0, "7" reads as 7, and "x" throws
     * JsonSyntaxException.
     */
    public class IntegerTypeAdapter implements JsonDeserializer, JsonSerializer<Integer> {
        public JsonElement serialize(Integer src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src);
        }

        public Integer readInteger(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            try {
                if (json.getAsString().equals("") || json.getAsString().equals("null")) {//定义为int类型,如果后台返回""或者null,则返回0
                    return 0;
                }
            } catch (Exception ignore) {
            }
            try {
                return json.getAsInt();
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return readInteger(json, typeOfT, context);
        }
    }


}
