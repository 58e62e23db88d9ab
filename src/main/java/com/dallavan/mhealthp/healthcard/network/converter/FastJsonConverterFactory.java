/*
 * Retrofit converter factory that uses fastjson to turn response bodies into objects and objects
 * into JSON request bodies. Retrofit asks the factory for a converter per call type. The factory
 * creates a new response or request converter each time and hands it the parser or serializer
 * settings held in its fields.
 */
package com.dallavan.mhealthp.healthcard.network.converter;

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
     * Parser features passed to each response converter. When this is null, the converter uses an
     * empty feature array.
     */
    private Feature[] features;

    private SerializeConfig serializeConfig;
    private SerializerFeature[] serializerFeatures;

    /**
     * The parser defaults to fastjson's global parser config and default feature flags.
     */
    private ParserConfig parserConfig = ParserConfig.getGlobalInstance();
    private int parserFeature = JSON.DEFAULT_PARSER_FEATURE;

    /**
     * Instances are created only through create().
     */
    private FastJsonConverterFactory() {

    }

    public static FastJsonConverterFactory create() {
        return new FastJsonConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // A new converter is built for each requested type, so the target Type travels with it
        // into parsing.
        return new FastJsonResponseBodyConverter<>(type, parserConfig, parserFeature, features);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return new FastJsonRequestBodyConverter<>(serializeConfig, serializerFeatures);
    }
}
