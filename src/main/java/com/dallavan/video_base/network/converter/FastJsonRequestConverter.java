/*
 * Serializes a Retrofit request body to JSON bytes with FastJson and wraps them as an
 * application/json UTF-8 RequestBody. Which toJSONBytes overload is used depends on whether the
 * optional config and the feature array are non-null.
 */
package com.dallavan.video_base.network.converter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

final class FastJsonRequestConverter<T> implements Converter<T, RequestBody> {
    private final static MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");

    private SerializeConfig serializeConfig;
    private SerializerFeature[] serializerFeatures;

    FastJsonRequestConverter(SerializeConfig serializeConfig, SerializerFeature... serializerFeatures) {
        this.serializeConfig = serializeConfig;
        this.serializerFeatures = serializerFeatures;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        return toRequestBody(value);
    }

    public RequestBody toRequestBody(T value) throws IOException {
        byte[] content;
        // Four branches cover the config and the features being present or null; with both null,
        // as FastJsonConverterFactory passes them, plain toJSONBytes(value) is used.
        if (serializeConfig != null) {
            if (serializerFeatures != null) {
                content = JSON.toJSONBytes(value, serializeConfig,serializerFeatures);
            } else {
                content = JSON.toJSONBytes(value, serializeConfig);
            }
        } else {
            if (serializerFeatures != null) {
                content = JSON.toJSONBytes(value,serializerFeatures);
            } else {
                content = JSON.toJSONBytes(value);
            }
        }
        // Every body is sent with this same media type.
        return RequestBody.create(mediaType, content);
    }
}
