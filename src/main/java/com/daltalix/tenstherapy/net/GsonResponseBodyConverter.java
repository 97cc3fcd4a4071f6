/*
 * Parses a response body into the type Retrofit asked for, and falls back to a bare ResultList
 * when parsing fails. The body is first read fully into a string so the same text can be parsed
 * twice: once by the Gson adapter, and on failure by org.json to recover just the "msg" and
 * "msgbox" fields. The body is closed in finally on every path.
 */
package com.daltalix.tenstherapy.net;

import com.android.volley.bean.ResultList;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.socks.library.KLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Converter;

/**
 * 自定义的Gson转换器 变换器，服务器端返回时候调用，将返回的Response中的json串利用gson转换为对应数据Model对象
 */
final class GsonResponseBodyConverter<T> implements Converter {

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    /**
     * Appends CRLF after every line, including the last, so line endings change; JSON parsing
     * ignores that whitespace. On IOException it returns an empty string, dropping any text
     * already read.
     */
    public static String readToString(Reader reader) {
        try {
            BufferedReader bufferedReader = new BufferedReader(reader);
            StringBuilder stringBuilder = new StringBuilder();
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append("\r\n");
            }
            return stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public T convertBody(ResponseBody responseBody) {
        String result = "";
        try {
            // An empty body reaches the fallback as "", which JSONObject rejects, so the method
            // returns null.
            result = readToString(responseBody.charStream());
            StringReader stringReader = new StringReader(result);
            JsonReader jsonReader = gson.newJsonReader(stringReader);
            return adapter.read(jsonReader);
        } catch (Exception e) {
            e.printStackTrace();
            KLog.c("12321 == 结果参数转换异常 消息内容:" + result);
            KLog.c("12321 == 异常信息:" + e.toString());
            try {
                // Example: for {"msg":0,"msgbox":"bad"} whose other fields do not fit T, the
                // result is a ResultList with msg 0 and msgbox "bad", which ResultSubscriber
                // reports as an error with "bad". Missing keys leave msg 0 and msgbox "".
                JSONObject jsonObject = new JSONObject(result);
                int msg = 0;
                if (jsonObject.has("msg")) {
                    msg = jsonObject.getInt("msg");
                }
                String msgbox = "";
                if (jsonObject.has("msgbox")) {
                    msgbox = jsonObject.getString("msgbox");
                }
                ResultList<T> info = new ResultList<>();
                info.msg = msg;
                info.msgbox = msgbox;
                // The cast is unchecked, so the caller receives a ResultList whatever T is.
                return (T) info;
            } catch (Exception jsonException) {
                jsonException.printStackTrace();
                // Text that is not JSON, or a "msg" that is not an integer, ends here with null,
                // which ResultSubscriber treats as no result.
                return null;
            }
        } finally {
            // Closing in finally releases the connection after success and after each failure
            // path.
            responseBody.close();
        }
    }

    @Override
    public Object convert(Object value) {
        return convertBody((ResponseBody) value);
    }
}
