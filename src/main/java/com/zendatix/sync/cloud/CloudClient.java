/*
 * Logs in to a cloud service and posts JSON to it, using Apache HttpClient for transport and
 * fastjson to read the replies. loginForToken keeps a bearer token and its expiry in static fields
 * that every caller shares. upload calls it first, so each upload either reuses the cached token
 * or triggers a fresh login. The host and credentials are read from setting.ini on every call.
 * Both methods report results and failures to the app view and the common log, and return null or
 * false instead of throwing.
 */
package com.zendatix.sync.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zendatix.sync.App;
import com.zendatix.sync.settings.SyncConfig;
import com.zendatix.sync.log.AppLogger;
import com.zendatix.sync.log.RsaCipher;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public final class CloudClient {

    /**
     * Shared by both requests: 60,000 ms to connect, 6,000 ms to obtain a connection from the
     * manager, and 180,000 ms of socket inactivity while reading.
     */
    private static final RequestConfig requestConfig;
    /**
     * Expiry from the login reply, treated as seconds since the epoch because it is multiplied by
     * 1000 before being compared with currentTimeMillis. A value of 0 means there is no usable
     * token.
     */
    private static long tokenExpiration;
    /**
     * Paired with tokenExpiration; both are written together, and only by a login whose reply code
     * is 200.
     */
    private static String token;

    static {
        requestConfig = RequestConfig.custom()
                .setConnectTimeout(1 * 60 * 1000).setConnectionRequestTimeout(6 * 1000).setSocketTimeout(3 * 60 * 1000).build();

        tokenExpiration = 0;
        token = null;
    }

    /**
     * Returns the cached token or a new one, or null on any failure. It is synchronized so
     * concurrent uploads trigger a single login and always read a matching token and expiry.
     */
    public static synchronized String loginForToken() {
        if (tokenExpiration > 0) {
            long now = System.currentTimeMillis();
            // The token is reused until one hour before it expires. For an expiry of 1,700,000,000
            // s, the cache is used while now < 1,699,996,400,000 ms.
            if (now < (tokenExpiration - 3600) * 1000) {
                return token;
            }
        }

        // Settings are reread on every login, so an edited host or password takes effect at the
        // next login.
        SyncConfig config = new SyncConfig("setting.ini");
        String host = config.getString("cloud.host");
        String customCode = config.getString("custom.code");
        String password = config.getString("custom.password");
        // The stored password is encrypted and is decrypted here. A missing or empty value becomes
        // "" so the parameter is still sent.
        if (password != null && !password.isEmpty()) {
            password = RsaCipher.decrypt(password);
        } else {
            password = "";
        }

        // Shows the last four characters in brackets, e.g. "13800001234" becomes "[1234]". A code
        // of four or fewer characters, or none, shows nothing.
        String customCodeLabel = customCode;
        if (customCodeLabel != null && customCodeLabel.length() > 4) {
            customCodeLabel = "[" + customCodeLabel.substring(customCodeLabel.length() - 4) + "]";
        } else {
            customCodeLabel = "";
        }
        // Publishes the label to App, for display elsewhere, before the request runs, so it is set
        // even if the login fails.
        App.customCodeLabel = customCodeLabel;

        String url = host + "/auth/ext/loginByPhone";
        CloseableHttpClient httpClient = HttpClients.createDefault();
        CloseableHttpResponse response = null;
        try {
            // The login fields travel as query parameters on a POST that has no body.
            URIBuilder urIBuilder = new URIBuilder(url);
            urIBuilder.addParameter("phone", customCode);
            urIBuilder.addParameter("password", password);
            URI uri = urIBuilder.build();
            // Prints and logs url rather than uri, so the query string holding the password stays
            // out of the console and the log.
            System.out.println("http: " + url);
            if (App.debugMode) {
                AppLogger.write(AppLogger.COMMON_LOG, ">> " + url + "\n");
            }

            HttpPost httpPost = new HttpPost(uri);
            httpPost.setConfig(requestConfig);

            response = httpClient.execute(httpPost);
            int resultCode = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            // A response with no entity leaves result null.
            String result = entity == null ? null : EntityUtils.toString(entity, "UTF-8");
            if (App.debugMode) {
                // the response body carries the token, so it is not written to the log
                AppLogger.write(AppLogger.COMMON_LOG, "<< " + url + " " + resultCode + "\n");
            }
            // Success needs two checks: HTTP status 200 and then a JSON "code" of 200. Only when
            // both pass is the token stored.
            if (response.getStatusLine().getStatusCode() == 200) {
                // A 200 body that is not valid JSON makes fastjson throw, and the catch below
                // handles it.
                JSONObject jsonResult = JSON.parseObject(result);
                String message = jsonResult.containsKey("message") ? jsonResult.getString("message") : "unknown message";
                App.logToView(1, "Cloud service: " + message);
                if (jsonResult.getIntValue("code") == 200) {
                    JSONObject data = jsonResult.getJSONObject("data");
                    // A reply without tokenExpiration throws when the Long is unboxed, which also
                    // ends in the catch block.
                    tokenExpiration = data.getLong("tokenExpiration");
                    token = data.getString("token");
                    App.logToView(1, "Cloud service: Login success");

                    return token;
                } else {
                    // On a service-level refusal, the URL and the raw body are logged and the
                    // method falls through to return null.
                    AppLogger.log(AppLogger.COMMON_LOG, url);
                    AppLogger.log(AppLogger.COMMON_LOG, result);
                }
            } else {
                String msg = "Service error, " + url + " " + response.getStatusLine().getStatusCode();
                // Reading a message from the error body is best effort; a non-JSON body leaves the
                // message as just the URL and the status.
                try {
                    JSONObject jsonResult = JSON.parseObject(result);
                    String message = jsonResult.containsKey("message") ? jsonResult.getString("message") : "unknown message";
                    msg += "\n" + message;
                } catch (Exception parseEx) {
                }
                App.logToView(1, msg);
                AppLogger.log(AppLogger.COMMON_LOG, msg);
                System.out.println(msg);
            }
        } catch (Exception e) {
            // Clearing the expiry makes the next call bypass the cache and log in again.
            tokenExpiration = 0;
            String msg = "Service error: " + url + " " + e;
            App.logToView(1, msg);
            AppLogger.log(AppLogger.COMMON_LOG, msg);
            e.printStackTrace();
        } finally {
            // The response and the client are closed on every path; a failure while closing is
            // only printed.
            try {
                if (response != null) {
                    response.close();
                }
                httpClient.close();
            } catch (IOException ioex) {
                ioex.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Posts jsonString to host plus relativeUrl with the bearer token. Returns true only for HTTP
     * 200 with a JSON "code" of 200; every other outcome is logged and returns false.
     */
    public static boolean upload(String relativeUrl, String jsonString) {
        String token = loginForToken();
        // Without a token the login failed, so no request is sent.
        if (token == null) {
            AppLogger.log(AppLogger.COMMON_LOG, "Service token is null");
            return false;
        }

        SyncConfig config = new SyncConfig("setting.ini");
        String host = config.getString("cloud.host");
        String url = host + relativeUrl;
        CloseableHttpClient httpClient = HttpClients.createDefault();
        CloseableHttpResponse response = null;
        try {
            URIBuilder urIBuilder = new URIBuilder(url);
            URI uri = urIBuilder.build();
            System.out.println("http: " + url);
            if (App.debugMode) {
                AppLogger.write(AppLogger.COMMON_LOG, ">> " + url + "\n");
                // In debug mode the full request body is logged, and so is the response body
                // further down.
                AppLogger.write(AppLogger.COMMON_LOG, ">> " + jsonString + "\n");
            }

            HttpPost httpPost = new HttpPost(uri);
            httpPost.setHeader("Content-Type", "application/json");
            httpPost.setHeader("Authorization", "Bearer " + token);
            // The body is encoded as UTF-8, matching the JSON content type set above.
            httpPost.setEntity(new StringEntity(jsonString, "UTF-8"));
            httpPost.setConfig(requestConfig);

            response = httpClient.execute(httpPost);
            int resultCode = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            String result = entity == null ? null : EntityUtils.toString(entity, "UTF-8");
            if (App.debugMode) {
                AppLogger.write(AppLogger.COMMON_LOG, "<< " + url + " " + resultCode + "\n");
                if (result != null) {
                    AppLogger.write(AppLogger.COMMON_LOG, result + "\n");
                }
            }
            if (response.getStatusLine().getStatusCode() == 200) {
                // A 200 reply that is not JSON throws here and ends in the catch block, which
                // returns false.
                JSONObject jsonResult = JSON.parseObject(result);
                String message = jsonResult.containsKey("message") ? jsonResult.getString("message") : "unknown message";
                App.logToView(1, "Cloud service: " + message);
                if (jsonResult.getIntValue("code") == 200) {
                    App.logToView(1, "Cloud service: Upload success");
                    return true;
                } else {
                    AppLogger.log(AppLogger.COMMON_LOG, "Service error: " + url + " [result code: " + jsonResult.getIntValue("code") + "]");
                    AppLogger.log(AppLogger.COMMON_LOG, result);
                }
            } else {
                String msg = "Service error, " + url + " [http code: " + response.getStatusLine().getStatusCode() + "]";
                // The raw body is appended as is; a response with no entity shows as "null".
                msg += "\n" + result;
                App.logToView(1, msg);
                AppLogger.log(AppLogger.COMMON_LOG, msg);
                System.out.println(msg);
            }
        } catch (Exception e) {
            String msg = "Service error: " + url + " [exception: " + e + "]";
            App.logToView(1, msg);
            AppLogger.log(AppLogger.COMMON_LOG, msg);
            e.printStackTrace();
        } finally {
            try {
                if (response != null) {
                    response.close();
                }
                httpClient.close();
            } catch (IOException ioex) {
                ioex.printStackTrace();
            }
        }

        return false;
    }
}
