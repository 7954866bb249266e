/*
 * request posts the request param's JSON to the server on OkHttp's threads, then the current
 * adapter parses the reply into a response param. Every outcome (network failure, bad JSON, a
 * non-zero code, no ads or success) goes back through answer. answer posts the callback to the
 * loader's activity on the main thread.
 */
package com.telnodex.zyagcommonapi;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asks the ad server for one ad of the request param's slot (its symbol) and answers on the main
 * thread with an error, or with the response param of an answer that holds ads.
 */
class ZYAGCommonApiRequest {
    /**
     * The symbol is appended as the last path segment: symbol abc posts to this base followed by
     * abc.
     */
    static final String AD_SERVER_URL = "http://commonapi.example/api/ad/";

    interface Callback {
        void callback(String error, ZYAGCommonApiResponseParam responseParam);
    }

    /**
     * One client for all requests, so they share its connection pool and threads.
     */
    private static final OkHttpClient _client = new OkHttpClient();

    void request(ZYAGCommonApiLoaderImp loader, final ZYAGCommonApiRequestParam requestParam, final Callback callback) {
        // The loader's activity must already be set. It builds the body and the User-Agent, and it
        // carries the answer to the main thread.
        final Activity activity = loader.getActivity();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                requestParam.toParamDict(activity).toString());
        Request request = new Request.Builder()
                .url(AD_SERVER_URL + requestParam.getSymbol())
                .post(body)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", ZYAGCommonApiUtils.getUserAgent(activity))
                .build();
        _client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(e.getLocalizedMessage(), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body; whatever the HTTP status, only its content decides the
                // outcome.
                String text = response.body().string();
                try {
                    ZYAGCommonApiResponseParam responseParam = ZYAGCommonApiAdapterManager.getInstance().getCurrentAdapter()
                            .createResponseParamWithParamDict(new JSONObject(text), requestParam);
                    JSONArray ads = responseParam.getData() != null ? responseParam.getData().optJSONArray("ads") : null;
                    // The code is checked before the ads: code 3 with errMsg x answers "code 3: x"
                    // even when ads are present.
                    if (responseParam.getCode() != 0) {
                        answer("code " + responseParam.getCode() + ": " + responseParam.getErrMsg(), null);
                    } else if (ads == null || ads.length() == 0) {
                        answer("no ads", null);
                    } else {
                        answer(null, responseParam);
                    }
                } catch (JSONException e) {
                    answer("response error: " + e.getLocalizedMessage(), null);
                }
            }

            private void answer(final String error, final ZYAGCommonApiResponseParam responseParam) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(error, responseParam);
                    }
                });
            }
        });
    }
}
