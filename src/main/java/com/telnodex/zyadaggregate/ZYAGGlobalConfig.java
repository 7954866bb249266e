/*
 * Parses a JSON configuration into a version number, a numeric flag, a domain URL and a map of
 * zone configs keyed by zone name. decode reads the "cf" object with defaults, then groups each
 * entry of the "pf" array by its zone name, creating a zone config the first time a name appears.
 * encode does nothing, and toString dumps the fields followed by each zone.
 */
package com.telnodex.zyadaggregate;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZYAGGlobalConfig
{
    public int configVersion;
    public int useUmeng;
    public String domainUrl;
    public HashMap<String, ZYAGAdZoneConfig> zoneConfigs;

    public void encode(JSONObject jsonObject)
    {

    }

    public void decode(JSONObject jsonObject) throws JSONException
    {
        // getJSONObject throws JSONException when "cf" is absent, so decode fails before anything
        // else is set.
        JSONObject config = jsonObject.getJSONObject("cf");
        this.configVersion = config.has("vn") ? config.getInt("vn") : 0;
        this.useUmeng = config.has("uu") ? config.getInt("uu") : 3; // 默认为3

        this.domainUrl = config.has("du") ? config.getString("du") : "http://config-server.example:8080/" ;


        // The map is rebuilt on every decode, replacing any earlier zones.
        zoneConfigs = new HashMap<String, ZYAGAdZoneConfig>();

        if(jsonObject.has("pf") && !jsonObject.isNull("pf")){
            JSONArray platforms = jsonObject.getJSONArray("pf");
            for (int i = 0; i != platforms.length(); ++i)
            {
                JSONObject jsonObjectPlatform = platforms.getJSONObject(i);

                ZYAGAdPlatformConfig platformConfig = new ZYAGAdPlatformConfig();
                platformConfig.decode(jsonObjectPlatform);

                ZYAGAdZoneConfig zoneConfig = null;
                if (zoneConfigs.containsKey(platformConfig.zoneName))
                {
                    zoneConfig = zoneConfigs.get(platformConfig.zoneName);
                }
                else
                {
                    zoneConfig = new ZYAGAdZoneConfig();
                    zoneConfig.useDefaultConfigs = false;
                    zoneConfig.platformConfigs = new ArrayList<ZYAGAdPlatformConfig>();
                    zoneConfig.zoneType = platformConfig.zoneType;
                    zoneConfig.zoneName = platformConfig.zoneName;

                    // 无效的类型或名称不加入区域列表
                    if (zoneConfig.zoneType.getValue() == 0|| zoneConfig.zoneName == null||zoneConfig.zoneName.isEmpty())
                    {
                        continue;
                    }

                    zoneConfigs.put(zoneConfig.zoneName, zoneConfig);
                }

                zoneConfig.platformConfigs.add(platformConfig);
            }
        }
    }

    @Override
    public String toString()
    {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(String.format("configVersion = %d\n", configVersion));
        stringBuilder.append(String.format("useUmeng = %d\n", useUmeng));
        stringBuilder.append(String.format("domainUrl = %s\n", domainUrl));

        // decode must have run first, because zoneConfigs stays null until then.
        for (ZYAGAdZoneConfig zoneConfig : zoneConfigs.values())
        {
            stringBuilder.append("\n" + zoneConfig.zoneName);
            stringBuilder.append(zoneConfig.toString());
        }

        return stringBuilder.toString();
    }
}
