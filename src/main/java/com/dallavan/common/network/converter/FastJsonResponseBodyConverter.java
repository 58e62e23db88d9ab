/*
 * Reads a response body as one whole string and parses it with fastjson into the target Type,
 * using the given parser config, feature flags and extra features.
 */
package com.dallavan.common.network.converter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * 将 ResponseBody 转换成对象
 *
 * @param <T>
 */
final class FastJsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private final static Feature[] emptyFeatures = new Feature[0];
    private Type type;
    private ParserConfig parserConfig;
    private int parserFeatures;
    private Feature[] features;

    FastJsonResponseBodyConverter(Type type, ParserConfig config, int parserFeatures, Feature... features) {
        this.type = type;
        this.parserConfig = config;
        this.parserFeatures = parserFeatures;
        this.features = features;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            // A null features array is replaced by the shared empty array. The finally block
            // closes the body even when reading or parsing throws.
            return JSON.parseObject(value.string(), type, parserConfig, parserFeatures, features != null ? features : emptyFeatures);
        } finally {
            value.close();
        }
    }
}
