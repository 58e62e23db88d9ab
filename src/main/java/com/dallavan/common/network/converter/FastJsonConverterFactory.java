/*
 * Retrofit converter factory that hands out fastjson-backed converters. responseBodyConverter
 * builds one that parses bodies into the requested type, and requestBodyConverter builds one that
 * serializes values to JSON bodies. The factory's config fields are passed unchanged into each
 * converter it creates.
 */
package com.dallavan.common.network.converter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class FastJsonConverterFactory extends Converter.Factory {
    /**
     * Parsing uses fastjson's global parser config and default feature flags. features,
     * serializeConfig and serializerFeatures are never assigned here, so they stay null and each
     * converter takes its default branch.
     */
    private ParserConfig parserConfig = ParserConfig.getGlobalInstance();
    private int parserFeature = JSON.DEFAULT_PARSER_FEATURE;
    private Feature[] features;

    private SerializeConfig serializeConfig;
    private SerializerFeature[] serializerFeatures;

    /**
     * Private constructor; instances come only from create().
     */
    private FastJsonConverterFactory() {
    }

    public static FastJsonConverterFactory create() {
        return new FastJsonConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new FastJsonResponseBodyConverter<>(type, parserConfig, parserFeature, features);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return new FastJsonRequestBodyConverter<>(serializeConfig, serializerFeatures);
    }
}
