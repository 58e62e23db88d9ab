/*
 * Reads a Retrofit response body as text and parses it with FastJson into the target type, using
 * the given parser config and feature mask.
 */
package com.dallavan.video_base.network.converter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class FastJsonResponseConverter<T> implements Converter<ResponseBody, T> {
    /**
     * Zero-length, so one shared array serves every instance.
     */
    private static final Feature[] emptyFeatures = new Feature[0];

    private Type type;
    private ParserConfig parserConfig;
    private int parserFeature;
    private Feature[] features;

    FastJsonResponseConverter(Type type, ParserConfig parserConfig, int parserFeature, Feature... features) {
        this.type = type;
        this.parserConfig = parserConfig;
        this.parserFeature = parserFeature;
        this.features = features;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        return fromResponseBody(value);
    }

    public T fromResponseBody(ResponseBody value) throws IOException {
        try {
            // A null feature array is replaced by the shared empty array before the call.
            return JSON.parseObject(value.string(), type, parserConfig, parserFeature, features != null ? features : emptyFeatures);
        } finally {
            // Closes the body in every case, also when reading or parsing throws.
            value.close();
        }
    }
}
