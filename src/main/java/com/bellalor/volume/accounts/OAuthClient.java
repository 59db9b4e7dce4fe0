/*
 * Each send call builds one signed request off the main thread and reports it back through
 * Callback in three steps: split the name/value params into OAuth and form maps, sign all of them,
 * then send the form as a POST body or a GET query. parseForm reads the form-encoded token answers
 * the connectors get back, and encode supplies the percent-encoding used both for signing and for
 * the header.
 */
package com.bellalor.volume.accounts;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.bellalor.volume.constants.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Sends OAuth 1.0a requests signed with HMAC-SHA1 for the Twitter and Rdio connectors. Each request
 * runs in an AsyncTask, so the callback hears the outcome on the main thread.
 */
class OAuthClient {
    public static final String TAG = "OAuthClient";

    /**
     * Milliseconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 15000;

    interface Callback {
        /**
         * body is null unless the service answered with a 2xx status. status is -1 when no answer
         * came at all.
         */
        void onResponse(int step, int status, String body);
    }

    private String _consumerKey;
    private String _consumerSecret;

    OAuthClient(String consumerKey, String consumerSecret) {
        _consumerKey = consumerKey;
        _consumerSecret = consumerSecret;
    }

    /**
     * params are name, value pairs. Names starting with "oauth_" (oauth_callback, oauth_verifier)
     * go into the Authorization header, the others into the form body of a POST or the query of a
     * GET. token and tokenSecret may be null before a request token is held.
     */
    void send(final int step, final String method, final String url, final String token, final String tokenSecret,
              final Callback callback, final String... params) {
        new AsyncTask<Void, Void, String>() {
            // Stays -1 when an exception comes before getResponseCode; onPostExecute reads it
            // after doInBackground has finished.
            private int _status = -1;

            @Override
            protected String doInBackground(Void... nothing) {
                try {
                    // TreeMaps keep the names sorted, so join emits the parameters in the order
                    // the signature base string needs.
                    Map<String, String> oauth = new TreeMap<String, String>();
                    Map<String, String> form = new TreeMap<String, String>();
                    oauth.put("oauth_consumer_key", _consumerKey);
                    // A random UUID without its dashes gives a 32-character hex nonce.
                    oauth.put("oauth_nonce", UUID.randomUUID().toString().replace("-", ""));
                    oauth.put("oauth_signature_method", "HMAC-SHA1");
                    oauth.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                    oauth.put("oauth_version", "1.0");
                    if (token != null)
                        oauth.put("oauth_token", token);
                    // An odd trailing name with no value is dropped: with three params only the
                    // pair (0, 1) is read.
                    for (int i = 0; i + 1 < params.length; i += 2)
                        (params[i].startsWith("oauth_") ? oauth : form).put(params[i], params[i + 1]);

                    // Every parameter is signed; the URL is signed without its query.
                    Map<String, String> signed = new TreeMap<String, String>(form);
                    signed.putAll(oauth);
                    // The joined parameters are encoded a second time, so a value "a b" is "a%20b"
                    // after join and "a%2520b" in the base string.
                    String baseString = method + "&" + encode(url) + "&" + encode(join(signed, "&", ""));
                    Mac mac = Mac.getInstance("HmacSHA1");
                    // Before a request token is held, the key is the encoded consumer secret
                    // followed by a bare "&".
                    String key = encode(_consumerSecret) + "&" + encode(tokenSecret == null ? "" : tokenSecret);
                    mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
                    // The signature is added only after signing, so it never takes part in its own
                    // base string.
                    oauth.put("oauth_signature", Base64.encodeToString(mac.doFinal(baseString.getBytes("UTF-8")), Base64.NO_WRAP));

                    String body = join(form, "&", "");
                    boolean post = method.equals("POST");
                    // A GET with form parameters carries them as a query; a POST, or a request
                    // with no form parameters, uses the URL unchanged.
                    HttpURLConnection connection = (HttpURLConnection) new URL(post || body.length() == 0 ? url : url + "?" + body).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    connection.setRequestMethod(method);
                    // Header values are quoted and separated by ", ", as in oauth_version="1.0".
                    connection.setRequestProperty("Authorization", "OAuth " + join(oauth, ", ", "\""));
                    if (post) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = connection.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    _status = connection.getResponseCode();
                    // A 3xx answer is read from the input stream, yet it still returns null below
                    // because only 2xx counts.
                    String answer = read(_status < 400 ? connection.getInputStream() : connection.getErrorStream());
                    if (_status / 100 == 2)
                        return answer;
                    Log.e(TAG, method + " " + url + " answered " + _status + ": " + answer);
                } catch (Exception e) {
                    Log.e(TAG, method + " " + url + " failed: " + e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String body) {
                callback.onResponse(step, _status, body);
            }
        }.execute();
    }

    /**
     * Reads a form-encoded answer such as "oauth_token=a&oauth_token_secret=b".
     */
    static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        // A pair with no '=' or an empty name (i <= 0) is skipped; a repeated name keeps its last
        // value.
        for (String pair : body.trim().split("&")) {
            int i = pair.indexOf('=');
            if (i > 0)
                values.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return values;
    }

    /**
     * RFC 3986 percent-encoding, as OAuth requires: only letters, digits and "-._~" stay as they are.
     */
    static String encode(String value) throws IOException {
        // URLEncoder does form encoding, so "a b*~" becomes "a+b*%7E"; the replacements turn that
        // into "a%20b%2A~".
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String join(Map<String, String> params, String separator, String quote) throws IOException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (builder.length() > 0)
                builder.append(separator);
            // The quote is empty for the base string and the body, and a double quote for the
            // Authorization header.
            builder.append(encode(param.getKey())).append('=').append(quote).append(encode(param.getValue())).append(quote);
        }
        return builder.toString();
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can return null when the answer has no body; it then reads as an empty
        // string.
        if (in == null)
            return "";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[Constants.IO_BUFFER_SIZE];
        int count;
        while ((count = in.read(buffer)) != -1)
            bytes.write(buffer, 0, count);
        in.close();
        // Decoding all bytes at the end keeps a multibyte UTF-8 character intact when it is split
        // across two buffer reads.
        return bytes.toString("UTF-8");
    }

}
