/*
 * Retrofit converter that serializes any value to UTF-8 JSON bytes with fastjson and wraps them in
 * an OkHttp request body. Either setting may be null; the branches pick the matching toJSONBytes
 * overload.
 */
package com.dallavan.mhealthp.healthcard.network.converter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

final class FastJsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    private SerializeConfig serializeConfig;
    private SerializerFeature[] serializerFeatures;


    @Override
    public RequestBody convert(T value)  throws IOException {
        // Delegates to toRequestBody so the conversion can also be called directly.
        return FastJsonRequestBodyConverter.this.toRequestBody(value);
    }

    FastJsonRequestBodyConverter(SerializeConfig config, SerializerFeature... serializerFeatures) {
        this.serializeConfig = config;
        this.serializerFeatures = serializerFeatures;
    }

    public RequestBody toRequestBody(T value) throws IOException {

        byte[] bytes;
        // Four cases, depending on whether a serialize config and a feature array were supplied. A
        // null feature array with a config becomes an empty array rather than being passed on.
        if (serializeConfig != null) {
            bytes = serializerFeatures != null ? JSON.toJSONBytes(value, serializeConfig, serializerFeatures)
                    : JSON.toJSONBytes(value, serializeConfig, new SerializerFeature[0]);
        } else {
            bytes = serializerFeatures != null ? JSON.toJSONBytes(value, serializerFeatures)
                    : JSON.toJSONBytes(value);
        }
        // Every body is labelled application/json with the UTF-8 charset.
        return RequestBody.create(MEDIA_TYPE, bytes);
    }
}
