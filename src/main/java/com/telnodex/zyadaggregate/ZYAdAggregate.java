/*
 * Runs a singleton ad-aggregation controller. init stores the activity and key, derives the device
 * and language codes, and starts an IP-location lookup. It then loads a config from an encrypted
 * file in app external storage or, failing that, from an encrypted asset. load maps each zone
 * config onto a cached ZYAGAdZone, and createPlatformAdapter instantiates adapters from platforms
 * registered in _adPlatforms. refreshRemoteConfig throttles doRefresh, which fetches a remote
 * config over HTTP, falls back to _localConfig on every failure path and reports to delegate. init
 * must run first, because the other instance methods read the _activity, _client and device fields
 * it sets.
 */
package com.telnodex.zyadaggregate;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ZYAdAggregate {

    /**
     * Time in milliseconds when the last refresh started, shared by all callers; it starts at 0,
     * so the first refreshRemoteConfig call always runs at once.
     */
    private static long lastClickTime;
    /**
     * The numeric values are sent to the server: doRefresh turns each value into bit (value - 1)
     * of the p mask, so Banner sets bit 0 and Native sets bit 4.
     */
    public enum ZoneType{
        Banner(1),
        Interstitial(2),
        Video(3),
        Splash(4),
        Native(5);

        private final int value;
        ZoneType(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }

        /**
         * Any value outside 1..5 returns null, so callers must handle a missing type.
         */
        public static ZoneType valueOfInt(int value){
            switch (value){
                case 1:
                    return Banner;
                case 2:
                    return Interstitial;
                case 3:
                    return Video;
                case 4:
                    return Splash;
                case 5:
                    return Native;
            }
            return null;
        }

        /**
         * A switch on a String throws NullPointerException for a null argument; an unmatched name
         * returns null.
         */
        public static ZoneType valueOfString(String string){
            switch (string){
                case "ZYAGAdZoneTypeBanner":
                    return Banner;
                case "ZYAGAdZoneTypeInterstitial":
                    return Interstitial;
                case "ZYAGAdZoneTypeVideo":
                    return Video;
                case "ZYAGAdZoneTypeSplash":
                    return Splash;
                case "ZYAGAdZoneTypeNative":
                    return Native;
            }
            return null;
        }
    }

    public enum ErrorType{
        Null,
        AdZoneIdEmpty,
        TimeOut,                //超时
        PlatformAdFailed,
        UnrecognizedPlatform,
        DexLoadError
    }

    /**
     * getValue is what sendAnalyticsEvent sends as the st query parameter.
     */
    public enum AnalyticsEventType{
        LoadAdSuccess(1),
        LoadAdFailed(2),
        AdDisplayed(3),
        AdClicked(4);

        private final int value;
        AnalyticsEventType(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    /**
     * Sent as the cv query parameter on config requests and shown in the version log line.
     */
    public static final String version = "1.6.6";
    private static ZYAGLogger _logger;

    public static void setLogger(ZYAGLogger logger){
        _logger = logger;
    }
    /**
     * Lazily installs a ZYAGBaseLogger when none is set, so after setLogger(null) the next call
     * creates a fresh default logger.
     */
    public static ZYAGLogger getLogger(){
        if(_logger == null){
            _logger = new ZYAGBaseLogger();
        }
        return _logger;
    }
    /**
     * Non-null only while a delayed refresh is pending; refreshRemoteConfig uses it to merge
     * bursts of calls into one scheduled refresh.
     */
    private Handler refreshDelayHandler = null;

    private ZYAdAggregate(){

    }
    private static ZYAdAggregate _instance;
    /**
     * Created on first call; every later call returns the same object, so all state below is
     * process-wide.
     */
    public static ZYAdAggregate instance(){
        if(_instance == null){
            _instance = new ZYAdAggregate();
        }
        return _instance;
    }
    private Activity _activity;
    /**
     * Baseline config: it is reloaded on every remote failure, and its configVersion is the v
     * parameter compared against the server's version.
     */
    private ZYAGGlobalConfig _localConfig;
    private OkHttpClient _client;
    /**
     * Whatever config load last received; sendAnalyticsEvent and getAnalyticsUrl read useUmeng and
     * domainUrl from it.
     */
    private ZYAGGlobalConfig _globalConfig;

    public ZYAGGlobalConfig getLocalConfig() {
        return _localConfig;
    }

    public void setLocalConfig(ZYAGGlobalConfig localConfig) {
        _localConfig = localConfig;
    }

    private int _language;
    private int _device;
    private String _deviceSymbol;
    private String _zyKey;

    /**
     * doRefresh reuses the scheme, host, port and path segments of this base and then appends the
     * service path.
     */
    private String _configHost = "http://adconfig.example:8080/";
    /**
     * Zones are keyed by zoneName and never removed, so a later load only swaps the zoneConfig of
     * a zone object that already exists.
     */
    private HashMap<String,ZYAGAdZone> _adZones = new HashMap<>();
    /**
     * Keyed by each platform's typeId, which must match platformId in the platform configs passed
     * to createPlatformAdapter.
     */
    private HashMap<Integer,ZYAGAdPlatform> _adPlatforms = new HashMap<>();

    public IZYAdAggregateDelegate delegate;

    public void init(Activity activity,String zykey){
        _activity = activity;
        _zyKey = zykey;
        getLogger().log("zykey: " + _zyKey);
        ZYAGUtils.setZyKey(zykey);
        _deviceSymbol = ZYAGUtils.getIMEI(_activity);
        // Language code is 1 for "zh" and 2 for everything else; it is sent as l on config
        // requests and lg on analytics requests.
        _language = ZYAGUtils.getLanguage().equals("zh")?1:2;
        // Device code is always 3 here; it is sent as d and dv.
        _device = 3;
        _client = new OkHttpClient();

        // The lookup is asynchronous and its callback runs on an OkHttp background thread, so
        // isIncludeProvince returns false until a response arrives. Call setIncludeProvince before
        // init so the lookup sees the list.
        checkIpAddress(new ZYCheckIpAddressCallBack() {
            @Override
            public void checkIpAddressCallBack(boolean isInclude) {
                if (isInclude){
                    isIncludes = true;
                }else{
                    isIncludes = false;
                }
            }
        });
        // A previously saved config file takes priority over the bundled default asset.
        _localConfig = getLocalGlobalConfig();

        if (_localConfig != null)
        {
            getLogger().log("本地配置信息"+_localConfig.toString());
        }
        else
        {
            _localConfig = getDefaultConfig();
            if(_localConfig != null){
                getLogger().log("没有本地配置，使用默认配置");
            }else{
                getLogger().log("没有本地配置");
            }
        }

        // When neither source yields a config, no zones are created until a refresh succeeds.
        if (_localConfig != null)
        {
            load(_localConfig);
        }
        getLogger().log(String.format("AdZone版本号：%s",version));
    }

    /**
     * Reads the bundled asset, decrypts it, decodes it as UTF-8 JSON and fills a ZYAGGlobalConfig;
     * a failure at any step returns null.
     */
    private ZYAGGlobalConfig getDefaultConfig(){
        byte[] bytes = null;
        try {
            InputStream inputStream = _activity.getAssets().open("ZYAGDefaultConfigs.ecf");
            // The buffer is sized from available() and filled by one read call.
            int n = inputStream.available();
            bytes = new byte[n];
            inputStream.read(bytes);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // A null result from decryptData is treated as a failure, the same as a read error.
        byte[] newdata = ZYAGSecurity.decryptData(bytes);

        if(newdata == null){
            return null;
        }

        String dataString = null;
        try {
            dataString = new String(newdata,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(dataString);
        } catch (JSONException e) {
            e.printStackTrace();
            ZYAdAggregate.getLogger().error("config parse error : " + e.getLocalizedMessage());
            return null;
        }
        ZYAGGlobalConfig defaultConfig = new ZYAGGlobalConfig();
        try {
            defaultConfig.decode(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            ZYAdAggregate.getLogger().error("config parse error : " + e.getLocalizedMessage());
            return null;
        }
        return defaultConfig;
    }

    public String getSdkVersion(){
        return String.format("AdZone版本号：%s",version);
    }

    public Activity getActivity(){
        return _activity;
    }

    /**
     * Joins with the separator between items only, e.g. ["a","b","c"] with "/" gives "a/b/c"; an
     * empty list gives "". Used to carry a base URL's path prefix into a rebuilt HttpUrl.
     */
    public static String join(String pattern, List<String> list) {
        StringBuffer sb = new StringBuffer();
        int i = 0;
        for (String obj : list) {
            if (i == (list.size() - 1)) {
                sb.append(obj);
            } else {
                sb.append(obj).append(pattern);
            }
            i++;
        }
        return new String(sb);
    }

    /**
     * Builds the config request and handles the reply. Each outcome ends with either the local or
     * the new config loaded, plus one delegate callback.
     */
    public void doRefresh(ZoneType[] types){
        if (_localConfig != null)
        {
            getLogger().log(String.format("本地配置：%s",_localConfig.toString()));
        }
        else
        {
            getLogger().log("没有本地配置");
        }
        // bit mask of the requested zone types
        int platforms = 0;
        // Example: types {Banner, Video} give bits 1 and 4, so p is 5.
        for (ZoneType type:types){
            int bit = 1<<(type.getValue()-1);
            platforms |= bit;
        }
        // Reports the missing symbol to the delegate; execution still continues to build and send
        // the request below.
        if(_deviceSymbol == null){
            if(delegate != null){
                delegate.onRefreshRemoteConfigFailed("device symbol is null");
            }
        }
        HttpUrl baseHttpUrl = HttpUrl.parse(_configHost);
        // v carries the local configVersion, or 0 when there is no local config, and si carries
        // the app version from ZYAGUtils.
        HttpUrl url = new HttpUrl.Builder()
                .scheme(baseHttpUrl.scheme())
                .host(baseHttpUrl.host())
                .port(baseHttpUrl.port())
                .addPathSegments(join("/", baseHttpUrl.pathSegments()))
                .addPathSegments("ZYConvergeServer/app/v1/gp/GetPolymerizationInfo")
                .addQueryParameter("z",_zyKey)
                .addQueryParameter("s",_deviceSymbol)
                .addQueryParameter("l",String.valueOf(_language))
                .addQueryParameter("d",String.valueOf(_device))
                .addQueryParameter("p",String.valueOf(platforms))
                .addQueryParameter("si",ZYAGUtils.getVersion(_activity))
                .addQueryParameter("v",String.valueOf(_localConfig!=null?_localConfig.configVersion:0))
                .addQueryParameter("dm", Build.MODEL)
                .addQueryParameter("sy",Build.VERSION.SDK)
                .addQueryParameter("cv",version)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        // enqueue returns at once and runs the callbacks on an OkHttp thread. Each branch
        // therefore hops to the UI thread before touching _localConfig, calling load or calling
        // the delegate.
        Call call = _client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                _activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getLogger().error("远程配置获取失败：" + e.getLocalizedMessage());
                        if(delegate != null){
                            delegate.onRefreshRemoteConfigFailed("response error : " + e.getLocalizedMessage());
                        }
                        if(_localConfig != null){
                            load(_localConfig);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response){
                final byte[] finalData;
                try {
                    // Reading the body can throw, for example if the connection drops mid-body;
                    // that case falls back the same way as onFailure.
                    finalData = response.body().bytes();
                } catch (IOException e) {
                    e.printStackTrace();
                    getLogger().error("config parse error : " + e.getLocalizedMessage());
                    _activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(_localConfig != null){
                                load(_localConfig);
                            }
                            if(delegate != null){
                                delegate.onRefreshRemoteConfigFailed(e.getLocalizedMessage());
                            }
                        }
                    });
                    return;
                }
                _activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reply body is encrypted the same way as the saved file and the
                        // asset, so a null here is reported as a key or permission problem.
                        byte[] newdata = ZYAGSecurity.decryptData(finalData);
                        if(newdata == null){
                            getLogger().error("config parse error : 请检查ZYKey是否正确以及所需必要权限");
                            if(_localConfig != null){
                                load(_localConfig);
                            }
                            if(delegate != null){
                                delegate.onRefreshRemoteConfigFailed("response error : 请检查ZYKey是否正确以及所需必要权限");
                            }
                            return;
                        }
                        String dataString = null;
                        try {
                            dataString = new String(newdata,"utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            getLogger().error("config parse error : " + e.getLocalizedMessage());
                            if(_localConfig != null){
                                load(_localConfig);
                            }
                            if(delegate != null){
                                delegate.onRefreshRemoteConfigFailed("response error : " + e.getLocalizedMessage());
                            }
                            return;
                        }

                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(dataString);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            getLogger().error("config parse error : " + e.getLocalizedMessage());
                            if(_localConfig != null){
                                load(_localConfig);
                            }
                            if(delegate != null){
                                delegate.onRefreshRemoteConfigFailed("response error : " + e.getLocalizedMessage());
                            }
                            return;
                        }

                        // A reply without a code field keeps -1 and falls into the non-zero branch
                        // below, which reports the server message or "unknow error".
                        int code = -1;
                        if (jsonObject.has("code")){
                            try {
                                code = jsonObject.getInt("code");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if(_localConfig != null){
                                    load(_localConfig);
                                }
                                if(delegate != null){
                                    delegate.onRefreshRemoteConfigFailed("response error : " + e.getLocalizedMessage());
                                }
                                return;
                            }
                        }
                        if(code == 0){
                            ZYAGGlobalConfig globalConfig = new ZYAGGlobalConfig();
                            try {
                                globalConfig.decode(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if(_localConfig != null){
                                    load(_localConfig);
                                }
                                if(delegate != null){
                                    delegate.onRefreshRemoteConfigFailed("response error : " + e.getLocalizedMessage());
                                }
                                return;
                            }
                            getLogger().log("远程配置信息："+globalConfig.toString());
                            // When the remote version is not newer than the local one, the local
                            // zone configs stay but useUmeng and domainUrl are taken from the
                            // server. Example: local 5 and remote 5 merges; remote 6 replaces.
                            if(_localConfig != null && globalConfig.configVersion <= _localConfig.configVersion){
                                _localConfig.useUmeng = globalConfig.useUmeng;
                                _localConfig.domainUrl = globalConfig.domainUrl;
                                load(_localConfig);
                            }else{
                                // A newer config is re-encrypted and written so the next init
                                // picks it up. If there is no path, it is only adopted in memory.
                                String path = getLocalConfigPath();
                                if(path != null){
                                    // Saves the whole reply JSON, not just the decoded fields, so
                                    // getLocalGlobalConfig can decode it the same way later.
                                    byte[] bytes = ZYAGSecurity.encryptData(jsonObject.toString().getBytes());
                                    try {
                                        writeAllBytesToFile(path,bytes);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        getLogger().error("config parse error : " + e.getLocalizedMessage());
                                        if(_localConfig != null){
                                            load(_localConfig);
                                        }
                                        if(delegate != null){
                                            delegate.onRefreshRemoteConfigFailed("response error : " + e.getLocalizedMessage());
                                        }
                                        return;
                                    }
                                }
                                // The new config becomes the baseline for later version checks and
                                // failure fallbacks.
                                _localConfig = globalConfig;
                                load(globalConfig);
                            }
                            getLogger().log("远程配置获取成功");
                            if(delegate != null){
                                delegate.onRefreshRemoteConfigSucccess();
                            }
                        }else{
                            // Non-zero code: the server refused the request, so the local config
                            // is reapplied before the failure is reported.
                            if(_localConfig != null){
                                load(_localConfig);
                            }
                            String msg = "unknow error";
                            // A message field that is present but unreadable leaves the default
                            // text in place.
                            if (jsonObject.has("message")){
                                try {
                                    msg = jsonObject.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            getLogger().error("远程配置获取失败：" + msg);
                            if(delegate != null){
                                delegate.onRefreshRemoteConfigFailed("response error : " + msg);
                            }
                        }
                    }
                });
            }
        });
    }
    /**
     * Throttles refreshes to one per second. Example: last refresh at t=0 and a call at t=300
     * gives duration 300, so a refresh is scheduled 700 ms later and calls before it fires return
     * at once. new Handler() binds to the calling thread's Looper, so call this from a thread that
     * has one.
     */
    public void refreshRemoteConfig(final ZoneType[] types){
        long now = System.currentTimeMillis();
        long duration = now - lastClickTime;
        boolean doNow = false;
        long delay = 1000;
        if(duration >= delay){
            doNow = true;
            lastClickTime = now;
        }
        if(doNow){
            doRefresh(types);
        }else{
            if(refreshDelayHandler != null){
                return;
            }
            refreshDelayHandler = new Handler();
            refreshDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Restamps the time so the next throttle window counts from this refresh, not
                    // from the earlier call that was deferred.
                    lastClickTime = System.currentTimeMillis();
                    doRefresh(types);
                    // Cleared only after doRefresh returns, so a call from inside doRefresh still
                    // sees a pending refresh and returns.
                    refreshDelayHandler = null;
                }
            }, delay - duration);
        }
    }
    /**
     * The file name includes the app version from ZYAGUtils.getVersion, so each app version reads
     * and writes its own saved config.
     */
    private String getLocalConfigPath(){
        if(_activity == null)
            return null;
        return _activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)+"/ZYAGConfig_"+ZYAGUtils.getVersion(_activity)+".dat";
    }

    /**
     * Zones flagged useDefaultConfigs are skipped, as are zones whose type matches none of the
     * five types. Zones missing from gc keep their previous zoneConfig.
     */
    private void load(ZYAGGlobalConfig gc){
        _globalConfig = gc;
        Set<String> keys = _globalConfig.zoneConfigs.keySet();
        for(String key : keys){
            ZYAGAdZoneConfig zc = _globalConfig.zoneConfigs.get(key);
            if(zc.useDefaultConfigs){
                continue;
            }

            // The lookup uses zc.zoneName, not the map key, so two entries with the same zoneName
            // share one zone and the later entry wins.
            ZYAGAdZone az = _adZones.get(zc.zoneName);
            if(az == null){
                if(zc.zoneType == ZoneType.Banner) {
                    az = new ZYAGAdZoneBanner();
                }else if(zc.zoneType == ZoneType.Interstitial) {
                    az = new ZYAGAdZoneInterstitial();
                }else if(zc.zoneType == ZoneType.Video) {
                    az = new ZYAGAdZoneVideo();
                }else if(zc.zoneType == ZoneType.Splash) {
                    az = new ZYAGAdZoneSplash();
                }else if(zc.zoneType == ZoneType.Native){
                    az = new ZYAGAdZoneNative();
                }
                if(az != null){
                    _adZones.put(zc.zoneName,az);
                }else{
                    continue;
                }
            }
            // Runs both for new and existing zones, so a reload updates a zone object without
            // replacing it.
            az.zoneConfig = zc;
        }
    }

    /**
     * Returns null in three cases: the platform is not registered, it has no adapter class for the
     * zone type, or construction fails. Adapter classes need a public no-argument constructor for
     * getConstructor to find.
     */
    public ZYAGAdPlatformAdapter createPlatformAdapter(ZYAGAdPlatformConfig platformConfig){
        ZYAGAdPlatform platform = _adPlatforms.containsKey(platformConfig.platformId)?
                _adPlatforms.get(platformConfig.platformId):null;
        if(platform == null){
            return null;
        }

        Class cls = platform.getAdapterClass(platformConfig.zoneType);
        if(cls == null){
            return null;
        }
        ZYAGAdPlatformAdapter adapater = null;
        try {
            adapater = (ZYAGAdPlatformAdapter) cls.getConstructor().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(adapater == null){
            return null;
        }
        adapater.setConfig(platformConfig);

        return adapater;
    }

    public ZYAGAdZone getAdZoneByName(String zoneName){
        return _adZones.get(zoneName);
    }

    /**
     * Does nothing before any config is loaded.
     */
    public void sendAnalyticsEvent(ZYAGAdPlatformConfig adPlatformConfig, AnalyticsEventType type){
        if(_globalConfig == null){
            return;
        }
        // Only useUmeng values 2 and 3 enable sending; 0, 1 and any other value skip it.
        boolean useUmengAnalytics =
                _globalConfig.useUmeng == 0?false:
                        _globalConfig.useUmeng == 1?false:
                                _globalConfig.useUmeng == 2?true:
                                        _globalConfig.useUmeng == 3?true:
                                                false;

        if(useUmengAnalytics){
            String urlStr = getAnalyticsUrl();
            // Also skipped when the config has no domainUrl, because getAnalyticsUrl returns null
            // then.
            if(urlStr == null || urlStr.isEmpty()){
                return;
            }
            HttpUrl baseUrl = HttpUrl.parse(getAnalyticsUrl());
            HttpUrl url = new HttpUrl.Builder()
                    .scheme(baseUrl.scheme())
                    .host(baseUrl.host())
                    .port(baseUrl.port())
                    .addPathSegments(join("/", baseUrl.pathSegments()))
                    .addQueryParameter("zn", _zyKey)
                    .addQueryParameter("ud", _deviceSymbol)
                    .addQueryParameter("lg", String.valueOf(_language))
                    .addQueryParameter("dv", String.valueOf(_device))
                    .addQueryParameter("pt", String.valueOf(adPlatformConfig.zoneType.getValue()))
                    .addQueryParameter("pf", String.valueOf(adPlatformConfig.platformId))
                    .addQueryParameter("st", String.valueOf(type.getValue()))
                    .addQueryParameter("si",ZYAGUtils.getVersion(_activity))
                    .addQueryParameter("pd",String.valueOf(adPlatformConfig.zonePosId))
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
            Call call = _client.newCall(request);
            // Fire-and-forget: failures are ignored and the response is closed at once to release
            // the connection.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    response.close();
                }
            });
        }
    }

    /**
     * Registering the same typeId again replaces the earlier platform, and onRegisted runs on each
     * registration.
     */
    public void registerPlatform(ZYAGAdPlatform adPlatform,Activity activity){
        String analyticsName = adPlatform.analyticsName();
        String sdkVersion = adPlatform.sdkVersion();
        getLogger().log(String.format("平台：%s，SDK版本号：%s",analyticsName,sdkVersion));
        _adPlatforms.put(adPlatform.typeId(),adPlatform);
        adPlatform.onRegisted(activity);
    }

    private String getAnalyticsUrl(){
        if(_globalConfig == null){
            return null;
        }
        if(_globalConfig.domainUrl == null || _globalConfig.domainUrl.isEmpty()){
            return null;
        }
        // The service path is appended directly to domainUrl with no separator, so domainUrl must
        // end with "/" for a valid URL.
        return String.format("%sZYConvergeServer/app/v1/gs/collectStatisticsInfo",_globalConfig.domainUrl);
    }

    public ZYAGAdPlatform getPlatformById(int platformId){
        return _adPlatforms.get(platformId);
    }

    public ZYAGGlobalConfig getGlobalConfig(){
        return _globalConfig;
    }

    /**
     * Mirrors getDefaultConfig but reads the saved file; it returns null when there is no
     * activity, no file, or any read, decrypt or parse failure.
     */
    public ZYAGGlobalConfig getLocalGlobalConfig(){
        String path = getLocalConfigPath();
        if(path == null || path.isEmpty()){
            return null;
        }
        File file = new File(path);
        if(!file.exists()){
            return null;
        }
        byte[] data = null;
        try {
            data = readAllBytesFromFile(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(data == null){
            return null;
        }
        byte[] newdata = ZYAGSecurity.decryptData(data);
        if(newdata == null){
            return null;
        }
        String dataString = null;
        try {
            dataString = new String(newdata,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(dataString);
        } catch (JSONException e) {
            e.printStackTrace();
            ZYAdAggregate.getLogger().error("config parse error : " + e.getLocalizedMessage());
            return null;
        }
        ZYAGGlobalConfig config = new ZYAGGlobalConfig();
        try {
            config.decode(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            ZYAdAggregate.getLogger().error("config parse error : " + e.getLocalizedMessage());
            return null;
        }
        return config;
    }

    /**
     * Overwrites any existing file in full with the given bytes.
     */
    private void writeAllBytesToFile(String filePath,byte[] data) throws IOException {
        FileOutputStream fos = new FileOutputStream(filePath);
        fos.write(data);
        fos.close();
    }
    /**
     * Like the asset read, this sizes the buffer from available() and uses a single read call.
     */
    private byte[] readAllBytesFromFile(String filePath)throws IOException{
        FileInputStream fis = new FileInputStream(filePath);
        byte[] data = new byte[fis.available()];
        fis.read(data);
        fis.close();
        return data;
    }

    /**
     * Written from the lookup callback on an OkHttp thread; it stays false if the lookup fails or
     * its JSON cannot be parsed.
     */
    private boolean isIncludes;
    /**
     * Uses its own OkHttpClient, so it works before _client exists. A network failure is only
     * printed and leaves isIncludes unchanged.
     */
    private void checkIpAddress(final ZYCheckIpAddressCallBack callBack){
        String url = "http://whois.pconline.com.cn/ipJson.jsp?json=true";
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseJson = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(responseJson);
                    // The "city" field of the reply is what gets matched against the province
                    // list.
                    String province = jsonObject.getString("city");
                    if (checkProvince(province)){
                        if (callBack!=null){
                            callBack.checkIpAddressCallBack(true);
                        }
                    }else {
                        if (callBack!=null){
                            callBack.checkIpAddressCallBack(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    private String _province;
    /**
     * Comma-separated list of names; matching is exact and case-sensitive, with no trimming of
     * spaces.
     */
    public void setIncludeProvince(String province){
        _province = province;
    }
    /**
     * Falls back to a built-in list when setIncludeProvince was never called or was given null.
     */
    private String getIncludeProvince(){
        if (_province == null){
            _province = "北京市,上海市,深圳市,广州市";
        }
        return _province;
    }
    public boolean isIncludeProvince(){
        return isIncludes;
    }

    /**
     * Example: list "A,B" matches "B", but list "A, B" only matches " B" with its leading space; a
     * null province never matches.
     */
    private boolean checkProvince(String province) {
        List<String> provinces = Arrays.asList(getIncludeProvince().split(","));
        ArrayList<String> arrayList = new ArrayList<>(provinces);
        if (arrayList.size() == 0) {
            return false;
        }
        return arrayList.contains(province);
    }
}
