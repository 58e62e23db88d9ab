/*
 * Supplies Retrofit with FastJson converters in both directions and for every body type, so all
 * requests and responses of a Retrofit built with it go through FastJson. Each call gets a new
 * converter that carries the factory's parser and serializer settings.
 */
package com.dallavan.video_base.network.converter;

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
     * FastJson's global parser config and default feature mask.
     */
    private ParserConfig parserConfig = ParserConfig.getGlobalInstance();
    private int parserFeature = JSON.DEFAULT_PARSER_FEATURE;
    /**
     * Never set in this class, so this array and the serializer fields stay null and the
     * converters take their default branches.
     */
    private Feature[] parserFeatures;

    private SerializeConfig serializeConfig;
    private SerializerFeature[] serializerFeatures;

    private FastJsonConverterFactory() {
    }

    public static FastJsonConverterFactory create() {
        return new FastJsonConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new FastJsonResponseConverter<>(type, parserConfig, parserFeature, parserFeatures);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return new FastJsonRequestConverter<>(serializeConfig, serializerFeatures);
    }
}
