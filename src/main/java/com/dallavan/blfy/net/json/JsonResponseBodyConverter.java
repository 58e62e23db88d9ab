/*
 * Reads a whole response body as text and parses it with fastjson into the Type given at
 * construction, using the supplied parser config and feature bits.
 */
package com.dallavan.blfy.net.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private Type type;
    private ParserConfig parserConfig;
    private int parserFeatureBits;
    private Feature[] features;
    private static final Feature[] emptyFeatures = new Feature[0];

    JsonResponseBodyConverter(Type type, ParserConfig parserConfig, int parserFeatureBits, Feature... features) {
        this.type = type;
        this.parserConfig = parserConfig;
        this.parserFeatureBits = parserFeatureBits;
        this.features = features;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            // A null feature array is replaced by the shared empty one before the varargs call.
            // string() buffers the entire body in memory.
            return JSON.parseObject(value.string(), type, parserConfig, parserFeatureBits, features != null ? features : emptyFeatures);
        } finally {
            // Closes the body in finally, so the connection is released even when parsing throws.
            value.close();
        }
    }
}
