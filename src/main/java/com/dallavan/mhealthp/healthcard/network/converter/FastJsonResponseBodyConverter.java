/*
 * Retrofit converter that reads a whole response body as a string and parses it with fastjson into
 * the Type it was built for. It uses the parser config, feature flags and features supplied at
 * construction.
 */
package com.dallavan.mhealthp.healthcard.network.converter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class FastJsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final static Feature[] EMPTY_FEATURES = new Feature[0];
    private Type type;
    private ParserConfig parserConfig;
    private int featureFlags;
    private Feature[] features;

    @Override
    public T convert(ResponseBody value) throws IOException {
        return FastJsonResponseBodyConverter.this.fromResponseBody(value);
    }

    FastJsonResponseBodyConverter(Type type, ParserConfig config, int featureFlags, Feature... features) {
        this.type = type;
        this.parserConfig = config;
        this.featureFlags = featureFlags;
        this.features = features;
    }

    public T fromResponseBody(ResponseBody value) throws IOException {
        try {
            // value.string() reads the entire body into memory. A null feature array is replaced
            // by the shared empty array before parsing.
            return (T) JSON.parseObject(value.string(), this.type, parserConfig, this.featureFlags,
                    this.features != null ? this.features : EMPTY_FEATURES);
        } finally {
            value.close();
        }
    }

}
