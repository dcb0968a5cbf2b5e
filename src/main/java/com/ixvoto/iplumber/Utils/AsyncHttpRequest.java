/*
 * Sends one form POST off the UI thread and gives back the whole reply as UTF-8 text. The map
 * passed to execute becomes a URL-encoded body, and the entry under CallRequest.URL is used as the
 * address. Any exception becomes an empty string, including the IOException that getInputStream
 * throws for HTTP error statuses. Callers cannot tell an error reply from no reply.
 */
package com.ixvoto.iplumber.Utils;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts a form built by CallRequest and hands the reply body to onPostExecute, or "" when the
 * call fails. The map's "url" entry is the endpoint; every other entry is a form field.
 */
public class AsyncHttpRequest extends AsyncTask<Map<String, String>, Void, String> {

    @Override
    protected String doInBackground(Map<String, String>... params) {
        try {
            StringBuilder form = new StringBuilder();
            // Only the first map is read; any further maps passed to execute are ignored.
            for (Map.Entry<String, String> field : params[0].entrySet()) {
                // The address entry is skipped so it is not also sent as a form field.
                if (field.getKey().equals(CallRequest.URL)) {
                    continue;
                }
                if (form.length() > 0) {
                    form.append('&');
                }
                // A null value is sent as an empty field. URLEncoder turns a space into "+", so an
                // email field "a b" is sent as email=a+b.
                form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(params[0].get(CallRequest.URL)).openConnection();
            // The call waits fifteen seconds to connect and thirty per read. A timeout throws and
            // ends in the "" return.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4 KB chunks until the end of the stream, holding the whole body in memory.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            connection.disconnect();
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
