/*
 * Holds one platform entry of a zone, filled by decode from short JSON keys; zones try entries
 * with lower priority first.
 */
package com.telnodex.zyadaggregate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One platform entry of a zone, as the config's "pf" list gives it.
 */
public class ZYAGAdPlatformConfig
{
    public String zoneName;
    public ZYAdAggregate.ZoneType zoneType;
    public int platformId;
    public String appId;
    public String zoneId;
    public String zonePosId;
    // 数值小的平台先请求
    public int priority;

    public void decode(JSONObject jsonObject) throws JSONException
    {
        this.zoneName = jsonObject.getString("zn");
        this.zoneType = ZYAdAggregate.ZoneType.valueOfString(jsonObject.getString("zt"));
        this.platformId = jsonObject.getInt("pi");
        // appId and zoneId become null when absent, zonePosId empty and priority 0, while zn, zt
        // and pi are required and throw JSONException if missing.
        this.appId = jsonObject.optString("ai", null);
        this.zoneId = jsonObject.optString("zi", null);
        this.zonePosId = jsonObject.optString("pd", "");
        this.priority = jsonObject.optInt("pr", 0);
    }

    @Override
    public String toString()
    {
        return String.format("platform %d, appId %s, zoneId %s, priority %d", platformId, appId, zoneId, priority);
    }
}
