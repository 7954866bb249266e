/*
 * Holds a zone's name, type and platform list; ZYAGAdZone copies platformConfigs into priority
 * order, and toString prints the type followed by one indented line per platform.
 */
package com.telnodex.zyadaggregate;

import java.util.ArrayList;

public class ZYAGAdZoneConfig
{
    public boolean useDefaultConfigs;
    public ArrayList<ZYAGAdPlatformConfig> platformConfigs;
    public ZYAdAggregate.ZoneType zoneType;
    public String zoneName;

    @Override
    public String toString()
    {
        StringBuilder stringBuilder = new StringBuilder(" (" + zoneType + ")");
        for (ZYAGAdPlatformConfig platformConfig : platformConfigs)
        {
            stringBuilder.append("\n  ").append(platformConfig);
        }
        return stringBuilder.toString();
    }
}
