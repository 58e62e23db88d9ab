/*
 * Plugs fastjson into Retrofit. responseBodyConverter hands each response type to a
 * JsonResponseBodyConverter, and requestBodyConverter hands each request value to a
 * JsonRequestBodyConverter; both are built from this factory's settings. The parser uses the
 * global config and the default feature bits. The feature arrays and the serialize config stay
 * null, so the converters take their default-option branches.
 */
package com.dallavan.blfy.net.json;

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

public class JsonConverterFactory extends Converter.Factory {
    private Feature[] features;
    private ParserConfig parserConfig=ParserConfig.getGlobalInstance();
    private SerializeConfig serializeConfig;
    private int parserFeatureBits= JSON.DEFAULT_PARSER_FEATURE;
    private SerializerFeature[] serializerFeatures;
    private JsonConverterFactory(){}

    public static JsonConverterFactory create(){
        return new JsonConverterFactory();
    }

    /**
     * Returns a converter for every type, so Retrofit never consults converter factories
     * registered after this one.
     */
    @Override
    public Converter<ResponseBody,?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new JsonResponseBodyConverter<>(type, parserConfig, parserFeatureBits, features);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return new JsonRequestBodyConverter<>(serializeConfig, serializerFeatures);
    }
}
