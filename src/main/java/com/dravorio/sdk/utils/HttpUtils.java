/*
 * Sends a JSON body by HTTP POST and returns the response text. The map overload first turns the
 * map into a JSONObject through getPostJsonData and then takes the same request path. Any failure
 * ends in a null result rather than an exception, including a bad URL, a timeout or a status other
 * than 200.
 */
package com.dravorio.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
    /**
     * Both limits are in milliseconds, so connecting and each read wait at most three seconds.
     */
    private static final int CONNECT_TIME_OUT = 3000;
    private static final int READ_TIME_OUT = 3000;

    public static String post(String reqUrl, Map<String, Object> maps) {
        JSONObject jsonObject = getPostJsonData(maps);
        return post(reqUrl, jsonObject);
    }

    public static String post(String reqUrl, JSONObject jsonObject) {
        ByteArrayOutputStream baos;
        byte[] responseBody;
        String response = null;
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(reqUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(CONNECT_TIME_OUT);
            urlConnection.setReadTimeout(READ_TIME_OUT);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("POST");
            // The length header is the encoded byte count, not the character count, so text with
            // multibyte characters gives a larger number than its length.
            byte[] postByte = jsonObject.toString().getBytes("UTF-8");
            urlConnection.setRequestProperty("Content-length", "" + postByte.length);
            urlConnection.setRequestProperty("Content-Type", "text/plain");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("Charset", "UTF-8");
            // Writing and closing the body sends the request; getResponseCode then waits for the
            // reply.
            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(postByte);
            outputStream.close();
            int responseCode = urlConnection.getResponseCode();
            Logger.i("responseCode=" + responseCode);
            // A body is read only for status 200; any other code, even another 2xx, returns null.
            if (HttpURLConnection.HTTP_OK == responseCode) {
                inputStream = urlConnection.getInputStream();
                baos = new ByteArrayOutputStream();
                int len;
                byte[] buffer = new byte[1024];
                // read returns -1 at end of stream, which ends the loop; the gathered bytes are
                // decoded as UTF-8 only once the whole body has arrived, so a multibyte character
                // split across buffers is not broken.
                while ((len = inputStream.read(buffer)) > 0) {
                    baos.write(buffer, 0, len);
                }
                responseBody = baos.toByteArray();
                response = new String(responseBody, "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Runs on success and failure alike, closing the stream and dropping the connection.
            try {
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
                urlConnection = null;
            }
        }
        return response;
    }

    public static JSONObject getPostJsonData(Map<String, Object> map) {
        JSONObject jsonObj = new JSONObject();
        Set<String> keys = map.keySet();
        // A key whose value put rejects is logged and left out, and the remaining keys are still
        // copied.
        for (String key : keys) {
            try {
                jsonObj.put(key, map.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObj;
    }
}
