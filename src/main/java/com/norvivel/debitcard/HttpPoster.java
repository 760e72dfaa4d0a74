/*
 * Sends one form-encoded POST and returns the reply body as a string, with an empty string
 * standing for any failure. sendPostRequest opens the connection and writes the body built by
 * getPostDataString, then reads the reply only when the status is 200.
 */
package com.norvivel.debitcard;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/*
 * Posts form fields to the backend and hands back the reply's body as text
 * */
public class HttpPoster {

    /**
     * Posts the fields URL-encoded as a form; returns the body of an HTTP 200 reply, or "" when
     * the request fails or the server answers otherwise.
     */
    public String sendPostRequest(String requestURL, HashMap<String, String> postDataParams) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
            // Each limit is 15 seconds and applies on its own: one to connecting, one to each wait
            // for reply data.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            OutputStream os = conn.getOutputStream();
            os.write(getPostDataString(postDataParams).getBytes(StandardCharsets.UTF_8));
            os.close();

            // Any other status, errors included, gives an empty string without reading the body,
            // so callers can't tell a refusal from a dropped connection.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Joins pairs as key=value with '&' between them, in the map's iteration order; a null value
     * is sent as an empty field, and URLEncoder turns a space into '+', so {"q":"a b"} becomes
     * q=a+b.
     */
    private String getPostDataString(HashMap<String, String> params) throws Exception {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (result.length() > 0) {
                result.append('&');
            }
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append('=');
            result.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }
}
