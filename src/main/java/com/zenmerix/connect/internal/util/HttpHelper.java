/*
 * Builds form-encoded POST bodies or plain GET requests and sends both through one private perform
 * method over HttpURLConnection, returning the reply text. Callers can tell a failure only by the
 * error prefix on the returned string. Any exception, such as a null map or a null key or value
 * during encoding, becomes that text rather than propagating.
 */
package com.zenmerix.connect.internal.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP calls. The body of a 200 reply is returned; any failure returns a text starting
 * with "HTTP_RESPONSE_ERROR", never null.
 */
public class HttpHelper
{
    /**
     * Used as both the connect and the read timeout, so a stalled read can block the calling
     * thread for up to 15 s.
     */
    private static final int TIMEOUT = 15 * 1000; // in milliseconds

    /**
     * Sends the parameters as an application/x-www-form-urlencoded body.
     */
    public String performPost(String url, Map<String, String> params)
    {
        StringBuilder body = new StringBuilder();
        try
        {
            for (Map.Entry<String, String> param : params.entrySet())
            {
                // The '&' goes only between pairs. For example, {a=1, b="x y"} becomes
                // "a=1&b=x+y", because URLEncoder turns a space into '+'. Pair order follows the
                // map's iteration order.
                if (body.length() > 0)
                    body.append('&');
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        }
        catch (Exception ex)
        {
            return "HTTP_RESPONSE_ERROR: " + ex;
        }
        // An empty map gives "", which is not null, so perform still sends a POST, with an empty
        // body.
        return perform(url, body.toString());
    }

    public String performGet(String url)
    {
        // A null body is what tells perform to skip the output stream and send a GET.
        return perform(url, null);
    }

    private String perform(String url, String body)
    {
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection)new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (body != null)
            {
                // Enabling output is what makes HttpURLConnection send the request as a POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // The body must be fully written before this call, because reading the status sends
            // the request.
            int status = connection.getResponseCode();
            // Only 200 counts as success; any other status, even 201 or 204, returns error text.
            if (status != HttpURLConnection.HTTP_OK)
                return "HTTP_RESPONSE_ERROR: " + status + " " + connection.getResponseMessage();

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; )
                bytes.write(buffer, 0, n);
            in.close();
            // The body is decoded as UTF-8 whatever charset the reply declares.
            return bytes.toString("UTF-8");
        }
        catch (Exception ex)
        {
            return "HTTP_RESPONSE_ERROR: " + ex;
        }
        finally
        {
            // Runs on every path, including the early non-200 return and the catch.
            if (connection != null)
                connection.disconnect();
        }
    }
}
