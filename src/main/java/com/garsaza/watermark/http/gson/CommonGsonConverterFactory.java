/*
 * Retrofit converter factory that sends every request and response type through Gson. Request
 * bodies are serialized by GSonRequestBodyConverter. Responses are parsed by
 * GSonResponseBodyConverter, which also checks BaseResponse codes for login problems. One Gson
 * instance, fixed when the factory is created, is shared by every converter it builds.
 */
package com.garsaza.watermark.http.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class CommonGsonConverterFactory<T> extends Converter.Factory {
    /**
     * Create an instance using a default {@code Gson} instance for conversion.
     */
    public static CommonGsonConverterFactory create() {
        // A plain Gson with default settings, so no custom type adapters or naming policies apply.
        return create(new Gson());
    }

    /**
     * Create an instance using {@code gson} for conversion.
     */
    public static CommonGsonConverterFactory create(Gson gson) {
        // Fails fast here so a missing Gson does not later cause a NullPointerException inside
        // every converter.
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        return new CommonGsonConverterFactory(gson);
    }

    private final Gson gson;

    private CommonGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    /**
     * Never returns null, so Retrofit picks this factory for any body type it is asked about, and
     * factories registered after it are not consulted.
     */
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Gson caches adapters by type, so asking again for the same type is cheap.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GSonRequestBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GSonResponseBodyConverter<>(gson, adapter);
    }
}
