/*
 * Both request methods follow the same path. openConnection applies the Parameter timeout, the
 * fields are encoded, and readResponse checks for status 200 and collects the body as UTF-8. Each
 * method disconnects in a finally block, so the connection is released even when writing or
 * reading throws. The Base64 helpers are separate and hold no state.
 */
package com.peltafen.gpsapp.protocol.http;

import android.util.Base64;

import com.peltafen.gpsapp.exception.ErrorCode;
import com.peltafen.gpsapp.exception.FTExceptions;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP calls to the server: {url}/{methodName}, the fields form-urlencoded in UTF-8, the reply
 * body returned as text. The payload travels as Base64 text (httpEnCodeV2/httpDeCodeV2).
 */
public class ServiceUtils {

    private static final String CHARSET = "UTF-8";

    /**
     * POSTs the fields as the body. A status other than 200 throws FTExceptions, which
     * ServiceConnection retries.
     */
    public static String getServiceByPost(Parameter parameter) throws Exception {
        // getUrl joins the base and method with one slash: url "U" and methodName "M" give "U/M".
        HttpURLConnection connection = openConnection(getUrl(parameter), parameter);
        try {
            // The UTF-8 byte count is taken here because the fixed length below must equal the
            // bytes sent, not the characters.
            byte[] body = encodeParameters(parameter.getParameters()).getBytes(CHARSET);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
            // Sends a Content-Length header without buffering the body, and must be called before
            // getOutputStream.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            // Closing the stream ends the body, and getResponseCode in readResponse then waits for
            // the reply.
            out.close();
            return readResponse(connection);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * GETs with the fields in the query string.
     */
    public static String getServiceByGet(Parameter parameter) throws Exception {
        // An empty map still yields a trailing "?" with nothing after it.
        HttpURLConnection connection = openConnection(getUrl(parameter) + "?"
                + encodeParameters(parameter.getParameters()), parameter);
        try {
            connection.setRequestMethod("GET");
            return readResponse(connection);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Base64 without line breaks; null gives "".
     */
    public static String httpEnCodeV2(byte[] data) {
        if (data == null) {
            return "";
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] httpDeCodeV2(String text) {
        // DEFAULT also accepts wrapped input with line breaks, and malformed Base64 throws
        // IllegalArgumentException.
        return Base64.decode(text, Base64.DEFAULT);
    }

    private static String getUrl(Parameter parameter) {
        return parameter.getUrl() + "/" + parameter.getMethodName();
    }

    private static HttpURLConnection openConnection(String url, Parameter parameter) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(parameter.getRequestTimeout());
        connection.setReadTimeout(parameter.getRequestTimeout());
        return connection;
    }

    private static String encodeParameters(Map<String, String> parameters) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Pairs follow HashMap iteration order, not insertion order. For example, a="1 2" and
        // b="x&y" give "a=1+2&b=x%26y" or the same pairs reversed.
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
                    .append(URLEncoder.encode(entry.getValue(), CHARSET));
        }
        return sb.toString();
    }

    private static String readResponse(HttpURLConnection connection) throws Exception {
        // Any other status, 204 included, throws before the body is read.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new FTExceptions(ErrorCode.NO_RESULT_ERROR);
        }
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = in.read(chunk)) != -1) {
                out.write(chunk, 0, read);
            }
            // Decoding once at the end keeps a multibyte UTF-8 character intact even when it falls
            // across two 4096-byte chunks.
            return out.toString(CHARSET);
        } finally {
            in.close();
        }
    }
}
