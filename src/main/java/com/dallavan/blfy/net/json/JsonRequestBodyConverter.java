/*
 * Serializes a request value to JSON bytes with fastjson and wraps them in an OkHttp body typed
 * application/json in UTF-8.
 */
package com.dallavan.blfy.net.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

final class JsonRequestBodyConverter<T> implements Converter<T, RequestBody>{
    private static final MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
    private SerializeConfig serializeConfig;
    private SerializerFeature[] serializerFeatures;

    JsonRequestBodyConverter(SerializeConfig serializeConfig, SerializerFeature... serializerFeatures) {
        this.serializeConfig = serializeConfig;
        this.serializerFeatures = serializerFeatures;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        byte[] bytes;
        // Picks one of four toJSONBytes overloads so that a null config or a null feature array is
        // never passed on. With both null, plain default serialization is used.
        if (serializeConfig == null) {
            bytes = serializerFeatures != null ? JSON.toJSONBytes(value, serializerFeatures) : JSON.toJSONBytes(value);
        } else {
            bytes = serializerFeatures != null ? JSON.toJSONBytes(value, serializeConfig, serializerFeatures): JSON.toJSONBytes(value, serializeConfig);
        }
        return RequestBody.create(mediaType, bytes);
    }
}
