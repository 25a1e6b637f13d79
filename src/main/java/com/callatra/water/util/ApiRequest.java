/*
 * Performs one blocking HTTP exchange with HttpURLConnection, either inside an AsyncTask for
 * activities that call execute(url).get(), or directly through the static request from
 * NetworkUtil's own thread. Every outcome is folded into a string, so callers tell the cases apart
 * only by its content.
 */
package com.callatra.water.util;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

/**
 * Calls a portal URL: GET when postData is null, else POST of postData as JSON. Returns the reply's
 * text, "" for an empty reply, and "ApiException: ..." for an HTTP error or a failed connection.
 * When the system property portal.url is set, the URL's path and query go to that base instead.
 */
public class ApiRequest extends AsyncTask<String, Void, String> {
    private Map<String, ?> postData;
    private String authorization;

    /**
     * authorization goes out verbatim as the Authorization header, e.g. "Bearer " plus the token
     * in MainActivity; null sends no header.
     */
    public ApiRequest(Map<String, ?> postData, String authorization) {
        this.postData = postData;
        this.authorization = authorization;
    }

    @Override
    protected String doInBackground(String... urls) {
        // Only the first URL passed to execute is used.
        return request(urls[0], postData, authorization);
    }

    public static String request(String address, Map<String, ?> postData, String authorization) {
        try {
            URL url = new URL(address);
            String base = System.getProperty("portal.url");
            if (base != null) {
                // The path and any query are kept and only scheme, host and port change, e.g. a
                // GetUsers call keeps /App/StockOperation/GetUsers on the new base.
                url = new URL(base + url.getPath() + (url.getQuery() == null ? "" : "?" + url.getQuery()));
            }
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            if (authorization != null) {
                connection.setRequestProperty("Authorization", authorization);
            }
            // The method is set only for POST; otherwise HttpURLConnection stays on its default
            // GET.
            if (postData != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                // JSONObject serialises the map, e.g. a map with one Amount entry of "250" is sent
                // as {"Amount":"250"}.
                out.write(new JSONObject(postData).toString().getBytes("UTF-8"));
                out.close();
            }
            // getResponseCode sends the request if it has not gone out yet and waits for the
            // status.
            int status = connection.getResponseCode();
            // From status 400 up the body comes from the error stream, which is null when the
            // server sent none; that case returns "" like an empty body.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                return "";
            }
            // The \A delimiter matches only the start of input, so next() returns the whole stream
            // as a single token.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            // An empty body returns "" even for an error status, so a 401 with no body reaches
            // callers as "" rather than as an ApiException, which MainActivity.checkSession reads
            // as an ended session.
            if (!scanner.hasNext()) {
                return "";
            }
            String text = scanner.next();
            // e.g. a 401 whose body is Unauthorized becomes "ApiException: 401 Unauthorized".
            return status >= 400 ? "ApiException: " + status + " " + text : text;
        } catch (IOException e) {
            // Connection failures and malformed URLs, since MalformedURLException is an
            // IOException, come back as text instead of being thrown.
            return "ApiException: " + e.getMessage();
        }
    }
}
