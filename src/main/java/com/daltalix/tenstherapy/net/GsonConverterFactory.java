/*
 * Plugs a shared Gson into Retrofit in both directions. For each request or response type Retrofit
 * asks about, it looks up Gson's TypeAdapter for that type and wraps it in a
 * GsonRequestBodyConverter or a GsonResponseBodyConverter. Because ApiClient passes its own Gson,
 * the lenient number adapters apply to every field parsed this way.
 */
package com.daltalix.tenstherapy.net;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit中的Converter，需要自定义的类，里面可以正常能够解析约定的数据格式，并映射为相同的Model
 */
public class GsonConverterFactory extends Converter.Factory {

    private final Gson gson;

    /**
     * Create an instance using {@code gson} for conversion. Encoding to JSON and
     * decoding from JSON (when no charset is specified by a header) will use UTF-8.
     */
    public static GsonConverterFactory create(Gson gson) {
        return new GsonConverterFactory(gson);
    }

    private GsonConverterFactory(Gson gson) {
        // Fails when the factory is created rather than at the first request when no Gson is
        // given.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Gson caches adapters per type, so repeated lookups for the same type are cheap.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        GsonRequestBodyConverter<?> converter = null;
        try {
            // If building the converter throws, the trace is printed and null is returned;
            // Retrofit reads a null result as this factory not handling the type.
            converter = new GsonRequestBodyConverter<>(gson, adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return converter;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        GsonResponseBodyConverter<?> converter = null;
        try {
            converter = new GsonResponseBodyConverter<>(gson, adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return converter;
    }
}
