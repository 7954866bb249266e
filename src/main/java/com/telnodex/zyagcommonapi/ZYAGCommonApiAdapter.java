package com.telnodex.zyagcommonapi;

import org.json.JSONObject;

/**
 * Turns the ad server's protocol into request params, response params and the ad's parts.
 */
interface ZYAGCommonApiAdapter {
    ZYAGCommonApiRequestParam createRequestParamWithZoneType(ZYAGCommonApiAdZoneType zoneType, String symbol);

    ZYAGCommonApiResponseParam createResponseParamWithParamDict(JSONObject paramDict, ZYAGCommonApiRequestParam requestParam);

    ZYAGCommonApiResource createResourceWithResponseParam(ZYAGCommonApiResponseParam responseParam);

    ZYAGCommonApiAction createActionWithResponseParam(ZYAGCommonApiResponseParam responseParam);

    ZYAGCommonApiReporter createReporterWithResponseParam(ZYAGCommonApiResponseParam responseParam);
}
