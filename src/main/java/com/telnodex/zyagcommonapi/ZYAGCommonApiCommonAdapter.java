/*
 * Turns the ad server exchange into objects. It builds the request parameter from the zone type
 * and symbol, and wraps the raw JSON reply in a response parameter. From the first entry under
 * data.ads it picks a resource by inventory_type and an action by action_type, and fills a
 * reporter. Each of the three factories reads only entry 0, so further ads in the list are
 * ignored, and on a JSONException each prints it and returns null.
 */
package com.telnodex.zyagcommonapi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZYAGCommonApiCommonAdapter implements ZYAGCommonApiAdapter {

    @Override
    public ZYAGCommonApiRequestParam createRequestParamWithZoneType(ZYAGCommonApiAdZoneType zoneType, String symbol) {
        ZYAGCommonApiCommonRequestParam requestParam = new ZYAGCommonApiCommonRequestParam();
        requestParam.setSymbol(symbol);
        requestParam.setZoneType(zoneType);
        return requestParam;
    }

    @Override
    public ZYAGCommonApiResponseParam createResponseParamWithParamDict(JSONObject paramDict, ZYAGCommonApiRequestParam requestParam) {
        // The request parameter is attached so the factories can later read its zone type.
        ZYAGCommonApiCommonResponseParam responseParam = new ZYAGCommonApiCommonResponseParam();
        responseParam.setRequestParam(requestParam);
        // Parsing happens in the inner class below, which catches its own JSON errors.
        responseParam.formParamDict(paramDict);
        return responseParam;
    }

    @Override
    public ZYAGCommonApiResource createResourceWithResponseParam(ZYAGCommonApiResponseParam responseParam) {
        ZYAGCommonApiCommonResource resource = null;
        JSONObject adDict = null;
        try {
            // Only the first entry of data.ads is used; an empty array throws a JSONException,
            // which yields null.
            if (responseParam.getData().has("ads")) {
                JSONArray adList = responseParam.getData().getJSONArray("ads");
                adDict = adList.getJSONObject(0);
            }
            if (adDict != null) {
                // Video zones always get a video resource, whatever inventory_type says.
                if (responseParam.getRequestParam().getZongType() == ZYAGCommonApiAdZoneType.Video) {
                    resource = new ZYAGCommonApiCommonResourceVideo();
                } else {
                    // inventory_type values 1 to 4 select HTML, image, image with text and text; a
                    // missing key counts as 0 and, like any other value, gives no resource, which
                    // the banner loader reports as unsupported.
                    int inventoryType = 0;
                    if (adDict.has("inventory_type")) {
                        inventoryType = adDict.getInt("inventory_type");
                    }
                    if (inventoryType == 1) {
                        resource = new ZYAGCommonApiCommonResourceHTML();
                    } else if (inventoryType == 2) {
                        resource = new ZYAGCommonApiCommonResourceImage();
                    } else if (inventoryType == 3) {
                        resource = new ZYAGCommonApiCommonResourceImageAndText();
                    } else if (inventoryType == 4) {
                        resource = new ZYAGCommonApiCommonResourceText();
                    }
                }
                if (resource != null) {
                    // The chosen resource fills itself from the same ad entry.
                    resource.fromParamDict(adDict);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            resource = null;
        }
        return resource;
    }

    @Override
    public ZYAGCommonApiAction createActionWithResponseParam(ZYAGCommonApiResponseParam responseParam) {
        ZYAGCommonApiCommonAction action = null;
        JSONObject adDict = null;
        try {
            if (responseParam.getData().has("ads")) {
                JSONArray adList = responseParam.getData().getJSONArray("ads");
                adDict = adList.getJSONObject(0);
            }
            if (adDict != null) {
                // action_type 1 and 2 both open a web page, 3 downloads and 4 deeplinks; a missing
                // key or any other value leaves the action null, and the banner loader carries on
                // without one.
                int actionType = 0;
                if (adDict.has("action_type")) {
                    actionType = adDict.getInt("action_type");
                }
                if (actionType == 1 || actionType == 2) {//open web page
                    action = new ZYAGCommonApiCommonActionOpenWebPage();
                } else if (actionType == 3) {//download
                    action = new ZYAGCommonApiCommonActionDownload();
                } else if (actionType == 4) {//Deeplink
                    action = new ZYAGCommonApiCommonActionDeeplink();
                }
                if (action != null) {
                    action.fromParamDict(adDict);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return action;
    }

    @Override
    public ZYAGCommonApiReporter createReporterWithResponseParam(ZYAGCommonApiResponseParam responseParam) {
        // Unlike the other factories, the reporter is created up front, so with no ads key it
        // still comes back after receiving a null entry; only a JSONException makes it null.
        ZYAGCommonApiCommonReporter reporter = new ZYAGCommonApiCommonReporter();
        JSONObject adDict;
        try {
            if (responseParam.getData().has("ads")) {
                JSONArray adList = responseParam.getData().getJSONArray("ads");
                adDict = adList.getJSONObject(0);
            } else {
                adDict = null;
            }
            reporter.fromParamDict(adDict);
        } catch (JSONException e) {
            e.printStackTrace();
            reporter = null;
        }
        return reporter;
    }

    /**
     * Each response holds the request it answers plus the code, message and data read from the
     * reply.
     */
    class ZYAGCommonApiCommonResponseParam implements ZYAGCommonApiResponseParam {
        private ZYAGCommonApiRequestParam _requestParam;
        private int _code;
        private String _errMsg;
        private JSONObject _data;

        public void setRequestParam(ZYAGCommonApiRequestParam requestParam) {
            _requestParam = requestParam;
        }

        @Override
        public ZYAGCommonApiRequestParam getRequestParam() {
            return _requestParam;
        }

        @Override
        public void formParamDict(JSONObject paramDict) {
            try {
                // Missing keys default to code 0, null data and null message.
                _code = paramDict.has("code") ? paramDict.getInt("code") : 0;
                _data = paramDict.has("data") ? paramDict.getJSONObject("data") : null;
                _errMsg = paramDict.has("message") ? paramDict.getString("message") : null;
            } catch (JSONException e) {
                e.printStackTrace();
                // On a JSON error the code becomes -1 and the message is the exception's text.
                _code = -1;
                _errMsg = e.getLocalizedMessage();
            }
        }

        @Override
        public int getCode() {
            return _code;
        }

        @Override
        public String getErrMsg() {
            return _errMsg;
        }

        @Override
        public JSONObject getData() {
            return _data;
        }
    }
}
