/*
 * Turns a bitmap into a recognition answer from the image classification service in two steps.
 * fetchAccessToken trades the configured key and secret for a token cached in the singleton, then
 * classify sends the picture, scaled and encoded by toBase64Jpeg, with that token. Every failure
 * collapses to EMPTY_RESULT. An answer without a result list clears the cached token, so the next
 * call fetches a new one.
 */
package com.alrovel.druler.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alrovel.druler.R;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;

/**
 * Client of the Baidu AI image-classification service (animal and plant recognition). The account's
 * API key and secret key are settings: R.string.classifier_api_key and
 * R.string.classifier_secret_key (empty until filled in; the service then refuses the
 * token and every call answers {"result":[]}). All calls are synchronous network calls: run them off the main thread.
 */
public class BaiduImageClassifier {
    private static final String TOKEN_URL = "https://aip.baidubce.com/oauth/2.0/token";
    private static final String ANIMAL_URL = "https://aip.baidubce.com/rest/2.0/image-classify/v1/animal";
    private static final String PLANT_URL = "https://aip.baidubce.com/rest/2.0/image-classify/v1/plant";
    /** Answer on any failure: callers read "result" and treat an empty list as "not recognised". */
    private static final String EMPTY_RESULT = "{\"result\":[]}";
    /** Longest side of the picture sent; camera captures are scaled down to it. */
    private static final int MAX_SIDE = 1024;

    /**
     * One shared instance holds the token cache for all callers.
     */
    private static BaiduImageClassifier instance;
    /**
     * Token and its expiry time in epoch milliseconds, guarded by this object's lock through the
     * synchronized methods.
     */
    private String accessToken;
    private long tokenExpiresAt;

    /**
     * Synchronized, so two first calls cannot create two instances and two token caches.
     */
    public static synchronized BaiduImageClassifier getInstance() {
        if (instance == null) {
            instance = new BaiduImageClassifier();
        }
        return instance;
    }

    /**
     * Gets an access token with the account's key and secret and keeps it until it expires.
     *
     * @return the token, or null when the settings are empty or the request fails
     */
    public synchronized String fetchAccessToken() {
        // Cache hit: a token is reused until its expiry time; clearToken nulls it to force a new
        // fetch.
        if (accessToken != null && System.currentTimeMillis() < tokenExpiresAt) {
            return accessToken;
        }
        try {
            Context context = appContext();
            String key = context.getString(R.string.classifier_api_key);
            String secret = context.getString(R.string.classifier_secret_key);
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(secret)) {
                // Still asked: the service then refuses the token and recognition answers nothing.
                Log.d("test", "识别服务的key/secret未设置");
            }
            // Key and secret go URL-encoded in the query; the POST body is empty.
            String url = TOKEN_URL + "?grant_type=client_credentials&client_id=" + URLEncoder.encode(key, "UTF-8")
                    + "&client_secret=" + URLEncoder.encode(secret, "UTF-8");
            Request request = new Request.Builder().url(url).post(RequestBody.create(null, new byte[0])).build();
            Response response = client().newCall(request).execute();
            // Any non-2xx status gives null, and classify then answers EMPTY_RESULT.
            if (!response.isSuccessful()) {
                return null;
            }
            JSONObject json = new JSONObject(response.body().string());
            String token = json.optString("access_token");
            if (TextUtils.isEmpty(token)) {
                return null;
            }
            // Example: expires_in 2592000 s keeps the token until now + 2591940 s. A missing
            // expires_in gives 0 - 60, an expiry already past, so every call fetches again.
            accessToken = token;
            // Renew a minute early.
            tokenExpiresAt = System.currentTimeMillis() + (json.optLong("expires_in", 0) - 60) * 1000L;
            return accessToken;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** @return the service's JSON {"log_id":..,"result":[{"name":..,"score":..}]}, or {"result":[]} on failure */
    public String classifyAnimal(Bitmap bitmap) {
        return classify(ANIMAL_URL, bitmap);
    }

    /** @return the service's JSON {"log_id":..,"result":[{"name":..,"score":..}]}, or {"result":[]} on failure */
    public String classifyPlant(Bitmap bitmap) {
        return classify(PLANT_URL, bitmap);
    }

    private String classify(String endpoint, Bitmap bitmap) {
        // No picture means no request at all.
        if (bitmap == null) {
            return EMPTY_RESULT;
        }
        // May wait on the token request while another thread holds the lock.
        String token = fetchAccessToken();
        if (token == null) {
            return EMPTY_RESULT;
        }
        try {
            // Sent as a form field named image that holds Base64 JPEG text.
            RequestBody body = new FormEncodingBuilder().add("image", toBase64Jpeg(bitmap)).build();
            // The token goes URL-encoded in the query string.
            Request request = new Request.Builder()
                    .url(endpoint + "?access_token=" + URLEncoder.encode(token, "UTF-8"))
                    .post(body)
                    .build();
            Response response = client().newCall(request).execute();
            // A failed HTTP status keeps the cached token; only an answer without a result array
            // clears it.
            if (!response.isSuccessful()) {
                return EMPTY_RESULT;
            }
            String result = response.body().string();
            // optJSONArray gives null both when result is missing and when it is not an array.
            if (new JSONObject(result).optJSONArray("result") == null) {
                // An error answer (e.g. a rejected token): fetch a new token next time.
                Log.d("test", "识别失败" + result);
                clearToken();
                return EMPTY_RESULT;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return EMPTY_RESULT;
        }
    }

    /**
     * Only the token is cleared; the null check in fetchAccessToken is enough to force a new
     * fetch.
     */
    private synchronized void clearToken() {
        accessToken = null;
    }

    private static String toBase64Jpeg(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longest = Math.max(width, height);
        Bitmap scaled = bitmap;
        if (longest > MAX_SIDE) {
            // Keeps the aspect ratio with integer maths: 4000 × 3000 becomes 1024 × 768, and
            // Math.max keeps a 5000 × 2 strip at 1024 × 1 instead of a height of 0.
            scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, width * MAX_SIDE / longest),
                    Math.max(1, height * MAX_SIDE / longest), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        if (scaled != bitmap) {
            // Only the scaled copy made here is recycled; the caller's bitmap stays usable.
            scaled.recycle();
        }
        // NO_WRAP gives one line, with no newlines inside the form value.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private static OkHttpClient client() {
        // Shares the client of OkHttpUtils, with whatever timeouts it was set up with.
        return OkHttpUtils.getInstance().getOkHttpClient();
    }

    /**
     * The callers pass no Context, so the settings are read through the running application
     * (ActivityThread.currentApplication, which also works under Robolectric).
     */
    private static Context appContext() throws Exception {
        // Any reflection failure is thrown to fetchAccessToken, whose catch turns it into a null
        // token.
        return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    }
}
