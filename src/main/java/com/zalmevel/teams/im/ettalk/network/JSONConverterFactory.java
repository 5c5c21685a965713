/*
 * Lets Retrofit return a JSONObject parsed from the whole body text; for any other declared type
 * it returns null, which makes Retrofit try the next registered factory.
 */
package com.zalmevel.teams.im.ettalk.network;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads answers declared as org.json.JSONObject; other types are left to the next converter.
 */
public class JSONConverterFactory extends Converter.Factory {

    public static JSONConverterFactory create() {
        return new JSONConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type != JSONObject.class) {
            return null;
        }
        return new Converter<ResponseBody, JSONObject>() {
            @Override
            public JSONObject convert(ResponseBody value) throws IOException {
                try {
                    return new JSONObject(value.string());
                } catch (JSONException e) {
                    // A parse error becomes an IOException so it fails the call like a network
                    // error.
                    throw new IOException(e);
                } finally {
                    // The body is closed whether parsing works or not.
                    value.close();
                }
            }
        };
    }
}
