/*
 * Runs each GET request on its own new thread. It appends the URL-encoded parameters to the URL,
 * opens an HttpURLConnection with 10-second connect and read timeouts, reads the whole body as
 * UTF-8 and passes it to the callback. Callbacks run on that background thread, not on the
 * caller's thread. Each request ends in one call to either onError or onSuccess.
 */
package com.tencent.imsdk.tool.net;

import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.tool.etc.IMLogger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends GET requests on a background thread; the body goes to onSuccess, any failure to onError
 * with IMErrorDef.NETWORK.
 */
public class IMHttpClient {

    public void get(final String url, final Map<String, String> params, final IMCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    StringBuilder query = new StringBuilder(url);
                    String separator = url.contains("?") ? "&" : "?";
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        query.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8"))
                                .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                        separator = "&";
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(query.toString()).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // Any status other than 200, including other 2xx codes, is turned into an
                    // exception and reported through onError.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new Exception("http status " + connection.getResponseCode());
                    }
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // read returns -1 at end of stream, which stops the loop.
                    for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    body = out.toString("UTF-8");
                } catch (Exception e) {
                    IMLogger.e("http get " + url + " error : " + e);
                    callback.onError(new IMException(IMErrorDef.NETWORK, String.valueOf(e.getMessage())));
                    return;
                }
                // onSuccess is called outside the try, so an exception it throws is not turned
                // into an onError call.
                callback.onSuccess(body);
            }
        }).start();
    }
}
