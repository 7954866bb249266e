/*
 * Sends ad-event tracking pings. fromParamDict copies URL lists out of an ad response's "monitor"
 * and "video" objects into fields, and each event method later fires an HTTP GET for every URL in
 * the matching list. fromParamDict must run first, because an event whose list is null sends
 * nothing. Every ping goes through the one OkHttpClient held by the instance and is enqueued
 * asynchronously, with the User-Agent set from ZYAGCommonApiUtils.getUserAgent for the loader's
 * activity; its outcome is only logged under the "ZYAG" tag. Several events also fire a second
 * list: download success adds install start, install success adds winActiveUrls, video completion
 * adds winCompleteUrls, and a display at second 0 adds the video start list.
 */
package com.telnodex.zyagcommonapi;

import android.graphics.Point;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ZYAGCommonApiCommonReporter implements ZYAGCommonApiReporter {
    //曝光监测地址组(JSONArray),或按秒数分组的曝光地址(JSONObject)
    private Object impressUrls;
    //点击监测地址组
    private JSONArray clickUrls;

    /**
     * Each list below holds URL strings read from the ad response. It is null until fromParamDict
     * sets it, or when the response lacked its key, and the matching event then sends nothing.
     */
    private JSONArray downloadStartUrls;
    private JSONArray downloadCompleteUrls;
    private JSONArray installStartUrls;
    private JSONArray installCompleteUrls;
    private JSONArray winActiveUrls;
    private JSONArray winCompleteUrls;

    /**
     * These come from the response's "video" object: complete from "cptrackers", mpt from
     * "mptrackers" and start from "sptrackers".
     */
    private JSONArray videoCompleteUrls;
    private JSONArray videoMptUrls;
    private JSONArray videoStartUrls;

    /**
     * Shared by every ping this reporter sends, so all requests use one connection pool and one
     * dispatcher.
     */
    private OkHttpClient _client = new OkHttpClient();

    /**
     * Each list is read only when its key is present and is set to null when the key is absent, so
     * a reused reporter drops lists left from an earlier ad. If "monitor" or "video" itself is
     * missing, the fields of that block keep their earlier values. A JSONException, for example
     * "click_urls" holding a string rather than an array, is printed and ends parsing, so every
     * later field, including the whole video block, keeps its previous value.
     */
    public void fromParamDict(JSONObject jsonData) {
        try {
            JSONObject monitor = jsonData.has("monitor") ? jsonData.getJSONObject("monitor") : null;
            if (monitor != null) {
                if (monitor.has("impress_urls")) {
                    // Read with get rather than getJSONArray because the value may be an array of
                    // URLs or an object mapping second counts to arrays. onDisplay checks which
                    // one it got, and any other type sends no impressions.
                    impressUrls = monitor.get("impress_urls");
                } else {
                    this.impressUrls = null;
                }

                if (monitor.has("click_urls")) {
                    clickUrls = monitor.getJSONArray("click_urls");
                } else {
                    clickUrls = null;
                }

                if (monitor.has("download_start_urls")) {
                    downloadStartUrls = monitor.getJSONArray("download_start_urls");
                } else {
                    downloadStartUrls = null;
                }

                if (monitor.has("download_complete_urls")) {
                    downloadCompleteUrls = monitor.getJSONArray("download_complete_urls");
                } else {
                    downloadCompleteUrls = null;
                }

                if (monitor.has("install_start_urls")) {
                    installStartUrls = monitor.getJSONArray("install_start_urls");
                } else {
                    installStartUrls = null;
                }

                if (monitor.has("install_complete_urls")) {
                    installCompleteUrls = monitor.getJSONArray("install_complete_urls");
                } else {
                    installCompleteUrls = null;
                }

                // Unlike the snake_case keys above, these two are read from camelCase keys.
                if (monitor.has("winActiveUrls")) {
                    winActiveUrls = monitor.getJSONArray("winActiveUrls");
                } else {
                    winActiveUrls = null;
                }

                if (monitor.has("winCompleteUrls")) {
                    winCompleteUrls = monitor.getJSONArray("winCompleteUrls");
                } else {
                    winCompleteUrls = null;
                }
            }
            JSONObject video = jsonData.has("video") ? jsonData.getJSONObject("video"):null;
            if (video != null) {
                if (video.has("cptrackers")) {
                    videoCompleteUrls = video.getJSONArray("cptrackers");
                } else {
                    videoCompleteUrls = null;
                }

                if (video.has("sptrackers")) {
                    videoStartUrls = video.getJSONArray("sptrackers");
                } else {
                    videoStartUrls = null;
                }

                if (video.has("mptrackers")) {
                    videoMptUrls = video.getJSONArray("mptrackers");
                } else {
                    videoMptUrls = null;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fires one GET per URL in clickUrls. The requests run on OkHttp's dispatcher threads, so this
     * returns before any ping completes; adLoader is used only for its activity, to build the
     * User-Agent.
     */
    public void onClick(Point point, ZYAGCommonApiLoaderImp adLoader) {
        if (this.clickUrls == null) {
            return;
        }

        for (int i = 0; i < this.clickUrls.length(); i++) {
            try {
                // getString throws JSONException for an index it cannot read, and url throws
                // IllegalArgumentException for a string that is not an http or https URL. Both are
                // caught inside the loop, so one bad entry skips only itself.
                String url = this.clickUrls.getString(i);
                // removeHeader followed by addHeader leaves exactly one User-Agent header, the
                // value from ZYAGCommonApiUtils.getUserAgent.
                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent", ZYAGCommonApiUtils.getUserAgent(adLoader.getActivity()))
                        .build();
                this._client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d("ZYAG", "Common click tracker send failure "+e.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d("ZYAG", "Common click tracker send success ");
                        // Closing the response releases its body and connection back to the
                        // client's pool; onFailure has no response to close.
                        response.close();
                    }
                });
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any sec other than 0 returns at once, so impressions and video start pings go out only on
     * the call with sec 0. For example, calls with sec 0, 1 and 2 send the impression array, or
     * the "0" group of an object, once, and then the start list once.
     */
    public void onDisplay(int sec, final ZYAGCommonApiLoaderImp adLoader) {
        if (sec != 0) {
            return;
        }

        // An array means every impression URL is sent at display time, each in its own try, as in
        // onClick.
        if (this.impressUrls instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray)this.impressUrls).length(); i++) {
                try {
                    String url = ((JSONArray)this.impressUrls).getString(i);
                    Request request = new Request.Builder()
                            .url(url)
                            .get()
                            .removeHeader("User-Agent")
                            .addHeader("User-Agent", ZYAGCommonApiUtils.getUserAgent(adLoader.getActivity()))
                            .build();
                    this._client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.d("ZYAG", "Common display tracker send failure "+e.getLocalizedMessage());
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            Log.d("ZYAG", "Common display tracker send success ");
                            response.close();
                        }
                    });
                } catch (JSONException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        } else if (this.impressUrls instanceof JSONObject) {
            // Since sec is 0 by this point, only the group under the key "0" is looked up and
            // sent.
            if (((JSONObject)this.impressUrls).has(String.valueOf(sec))) {
                // This try wraps the whole loop, so unlike the array branch, a bad URL or a
                // non-array group stops the rest of the group.
                try {
                    JSONArray urls = ((JSONObject)this.impressUrls).getJSONArray(String.valueOf(sec));
                    for (int i = 0; i < urls.length(); i++) {
                        String url = urls.getString(i);
                        Request request = new Request.Builder()
                                .url(url)
                                .get()
                                .removeHeader("User-Agent")
                                .addHeader("User-Agent", ZYAGCommonApiUtils.getUserAgent(adLoader.getActivity()))
                                .build();
                        this._client.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                Log.d("ZYAG", "Common display tracker send failure "+e.getLocalizedMessage());
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                Log.d("ZYAG", "Common display tracker send success ");
                                response.close();
                            }
                        });
                    }
                } catch (JSONException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }

        // Start trackers fire whatever impressUrls holds, none included.
        if (this.videoStartUrls == null) {
            return;
        }

        for (int i = 0; i < this.videoStartUrls.length(); i++) {
            try {
                String url = this.videoStartUrls.getString(i);
                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent", ZYAGCommonApiUtils.getUserAgent(adLoader.getActivity()))
                        .build();
                this._client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d("ZYAG", "Common start tracker send failure "+e.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d("ZYAG", "Common start tracker send success ");
                        response.close();
                    }
                });
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fires every downloadStartUrls entry and does nothing when the list is null.
     */
    public void onDownloadBegin(ZYAGCommonApiLoaderImp adLoader) {
        if (this.downloadStartUrls == null) {
            return;
        }

        for (int i = 0; i < this.downloadStartUrls.length(); i++) {
            try {
                String url = this.downloadStartUrls.getString(i);
                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent", ZYAGCommonApiUtils.getUserAgent(adLoader.getActivity()))
                        .build();
                this._client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d("ZYAG", "Common download start tracker send failure "+e.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d("ZYAG", "Common download start tracker send success ");
                        response.close();
                    }
                });
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Download-complete pings are followed by install-start pings in the same call.
     */
    public void onDownloadSuccess(ZYAGCommonApiLoaderImp adLoader) {
        // The null check sits in the loop condition rather than in an early return, so a missing
        // download-complete list still lets the install start pings below go out.
        for (int i = 0; this.downloadCompleteUrls != null && i < this.downloadCompleteUrls.length(); i++) {
            try {
                String url = this.downloadCompleteUrls.getString(i);
                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent", ZYAGCommonApiUtils.getUserAgent(adLoader.getActivity()))
                        .build();
                this._client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d("ZYAG", "Common download success tracker send failure "+e.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d("ZYAG", "Common download success tracker send success ");
                        response.close();
                    }
                });
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // Install start requests are enqueued right after the download-complete ones. Both run
        // asynchronously, so no order between their arrival at the servers is guaranteed.
        if (this.installStartUrls == null) {
            return;
        }

        for (int i = 0; i < this.installStartUrls.length(); i++) {
            try {
                String url = this.installStartUrls.getString(i);
                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent", ZYAGCommonApiUtils.getUserAgent(adLoader.getActivity()))
                        .build();
                this._client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d("ZYAG", "Common install start tracker send failure "+e.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d("ZYAG", "Common install start tracker send success ");
                        response.close();
                    }
                });
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Install completion also fires winActiveUrls.
     */
    public void onInstallSuccess(ZYAGCommonApiLoaderImp adLoader) {
        // As in onDownloadSuccess, a null installCompleteUrls ends this loop at once but does not
        // stop winActiveUrls from firing.
        for (int i = 0; this.installCompleteUrls != null && i < this.installCompleteUrls.length(); i++) {
            try {
                String url = this.installCompleteUrls.getString(i);
                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent", ZYAGCommonApiUtils.getUserAgent(adLoader.getActivity()))
                        .build();
                this._client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d("ZYAG", "Common install success tracker send failure "+e.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d("ZYAG", "Common install success tracker send success ");
                        response.close();
                    }
                });
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // Only a missing winActiveUrls list ends the method early; the install-complete requests
        // are already enqueued by then.
        if (this.winActiveUrls == null) {
            return;
        }

        for (int i = 0; i < this.winActiveUrls.length(); i++) {
            try {
                String url = this.winActiveUrls.getString(i);
                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent", ZYAGCommonApiUtils.getUserAgent(adLoader.getActivity()))
                        .build();
                this._client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d("ZYAG", "winActiveUrls send failure "+e.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d("ZYAG", "winActiveUrls send success ");
                        response.close();
                    }
                });
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Video completion also fires winCompleteUrls.
     */
    public void onVideoComplete(ZYAGCommonApiLoaderImp adLoader) {
        // A null videoCompleteUrls skips only this loop, so winCompleteUrls still fire after a
        // video ends.
        for (int i = 0; this.videoCompleteUrls != null && i < this.videoCompleteUrls.length(); i++) {
            try {
                String url = this.videoCompleteUrls.getString(i);
                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent", ZYAGCommonApiUtils.getUserAgent(adLoader.getActivity()))
                        .build();
                this._client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d("ZYAG", "Common video videoCompleteUrls send failure "+e.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d("ZYAG", "Common video videoCompleteUrls send success ");
                        response.close();
                    }
                });
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // Reached after every video-complete request is enqueued; the two groups travel
        // independently.
        if (this.winCompleteUrls == null) {
            return;
        }

        for (int i = 0; i < this.winCompleteUrls.length(); i++) {
            try {
                String url = this.winCompleteUrls.getString(i);
                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent", ZYAGCommonApiUtils.getUserAgent(adLoader.getActivity()))
                        .build();
                this._client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d("ZYAG", "Common video winCompleteUrls send failure "+e.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d("ZYAG", "Common video winCompleteUrls send success ");
                        response.close();
                    }
                });
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}
