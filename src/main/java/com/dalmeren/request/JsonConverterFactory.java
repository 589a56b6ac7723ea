/*
 * Retrofit converter factory built on one Gson instance. Request objects are written as UTF-8 JSON
 * bodies. Response bodies are read as JSON objects whose respText field, when present, holds AES
 * ciphertext; that text is decrypted with AesUtils and the app's secretKey string resource before
 * the Gson adapter for the declared type parses it. Replies without respText are parsed directly.
 */
package com.dalmeren.request;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import app.util.Logger;
import app.resource.ResourceUtils;

import com.dalmeren.ui.R;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

@Keep
public class JsonConverterFactory extends Converter.Factory {
    private final Gson gson;

    public static JsonConverterFactory create() {
        return create(new Gson());
    }

    public static JsonConverterFactory create(Gson gson) {
        return new JsonConverterFactory(gson);
    }

    private JsonConverterFactory(Gson gson) {
        // Rejecting null here lets every converter made below use gson without checks.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations,
                                                          Retrofit retrofit) {
        // Gson picks the adapter for the declared parameter type, and the converter keeps it for
        // each conversion.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new JsonRequestConverter<>(gson, adapter);
    }

    @Override
    public @Nullable
    Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                     Annotation[] annotations,
                                                     Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new JsonResponseConverter<>(gson, adapter);
    }

    public static class JsonRequestConverter<T> implements Converter<T, RequestBody> {
        private static final MediaType mediaType = MediaType.get("application/json; charset=UTF-8");
        private static final Charset charset = Charset.forName("UTF-8");
        private final Gson gson;
        private final TypeAdapter<T> typeAdapter;

        JsonRequestConverter(Gson gson, TypeAdapter<T> typeAdapter) {
            this.gson = gson;
            this.typeAdapter = typeAdapter;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            Buffer buffer = new Buffer();
            OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), charset);
            JsonWriter jsonWriter = gson.newJsonWriter(writer);
            typeAdapter.write(jsonWriter, value);
            // Closing flushes the OutputStreamWriter into the Buffer; without it readByteString
            // could return an empty or cut-off body.
            jsonWriter.close();
            // readByteString drains the buffer, so the body holds exactly the bytes written above.
            return RequestBody.create(mediaType, buffer.readByteString());
        }
    }

    public static class JsonResponseConverter<T> implements Converter<ResponseBody, T> {
        private final Gson gson;
        private final TypeAdapter<T> typeAdapter;

        public JsonResponseConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.typeAdapter = adapter;
        }

        @Override
        public T convert(ResponseBody responseBody) throws IOException {
            Reader reader = null;
            JsonReader jsonReader = null;
            try {
                // string() reads and closes the whole body, so the text is kept in response for
                // both parsing paths.
                String response = responseBody.string();
                String json = "";
                // The body must be a JSON object; an array or plain text throws JSONException,
                // which is rethrown as IOException so Retrofit reports a failed call.
                JSONObject jsonObject = new JSONObject(response);
                // optString yields an empty string when respText is missing, so
                // {"code":0,"data":[]} takes the plain path while {"respText":"..."} is decrypted.
                json = jsonObject.optString("respText");
                if (TextUtils.isEmpty(json)) {
                    //没有respText时，直接按普通的对象解析返回
                    return typeAdapter.read(gson.newJsonReader(new StringReader(response)));
                }
                json = AesUtils.decrypt(json, ResourceUtils.getString(R.string.secretKey));
                Logger.i("解密后：=====>\n" + json);
                reader = new StringReader(json);
                jsonReader = gson.newJsonReader(new StringReader(json));
                return typeAdapter.read(jsonReader);
            } catch (JSONException e) {
                e.printStackTrace();
                throw new IOException(e);
            } finally {
                if (reader != null) {
                    reader.close();
                }
                if (jsonReader != null) {
                    jsonReader.close();
                }
            }
        }
    }

}
