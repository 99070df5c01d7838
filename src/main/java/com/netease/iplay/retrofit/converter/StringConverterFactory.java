/*
 * Lets Retrofit read and write String bodies as raw text. For any other type both methods return
 * null, which tells Retrofit to try the next factory, Gson in ApiClient. The type check is exact,
 * so only String itself matches.
 */
package com.netease.iplay.retrofit.converter;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class StringConverterFactory extends Converter.Factory {
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
            Annotation[] annotations, Retrofit retrofit) {
        // body.string() reads the whole body into memory and decodes it with the Content-Type
        // charset, or UTF-8 if there is none; the body is consumed and closed.
        if (String.class.equals(type)) {
            return new Converter<ResponseBody, String>() {
                @Override public String convert(ResponseBody value) throws IOException {
                    return readString(value);
                }

                public String readString(ResponseBody body) throws IOException {
                    return body.string();
                }
            };
        }
        return null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
            Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        if (String.class.equals(type)) {
            return new Converter<String, RequestBody>() {
                @Override public RequestBody convert(String value) throws IOException {
                    return toRequestBody(value);
                }

                public RequestBody toRequestBody(String value) throws IOException {
                    // There is no charset in the media type, so OkHttp encodes the string as UTF-8
                    // and adds charset=utf-8 to the header.
                    MediaType mediaType = MediaType.parse("text/plain");
                    return RequestBody.create(mediaType, value);
                }
            };
        }
        return null;
    }
}
