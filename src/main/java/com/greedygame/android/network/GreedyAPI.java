/*
 * Builds request descriptors for the agent's server: each factory method turns its arguments into
 * an endpoint path plus an optional query or body, and wraps them in an API object whose url is
 * the base, the game id from GlobalSingleton and the endpoint. Query strings are form-encoded
 * here, while sending is left to the caller; an API carries a parameter list, a JSON body or
 * neither.
 */
package com.greedygame.android.network;

import android.annotation.TargetApi;
import android.os.Build;

import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.android.helper.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class GreedyAPI {
    /**
     * The base can be overridden by the api.base system property, read once when the class loads.
     */
    private static String API_BASE = System.getProperty("api.base", "http://api.greedygame.com/v1.5");

    /**
     * name tags the call, value holds form parameters and jsonObj a JSON body; each constructor
     * fills at most one of the two.
     */
    public static class API {
        public String url;
        public NAME name;
        public List<NameValuePair> value;
        public JSONObject jsonObj;

        public API(NAME apiName, String endPoint, List<NameValuePair> params) {
            // The game id is read at construction, so it must be set in GlobalSingleton before any
            // API is built, or the path will contain the text null.
            String gameId = GlobalSingleton.getInstance().getGameId();
            this.url = API_BASE + "/" + gameId + "/" + endPoint;
            this.name = apiName;
            value = params;
        }

        public API(NAME apiName, String endPoint) {
            String gameId = GlobalSingleton.getInstance().getGameId();
            this.url = API_BASE + "/" + gameId + "/" + endPoint;
            this.name = apiName;
            this.jsonObj = null;
            this.value = null;
        }

        public API(NAME apiName, String endPoint, JSONObject body) {
            String gameId = GlobalSingleton.getInstance().getGameId();
            this.url = API_BASE + "/" + gameId + "/" + endPoint;
            this.name = apiName;
            jsonObj = body;
        }
    }

    public enum NAME {
        INIT, DELIVERY, FLOAT, DATA_SYNC, APP_EVENT
    }

    /**
     * params is appended as given after ?, so it must already be encoded, as
     * CampaignUrl.getInitUrlParams gives it; null or empty yields the bare init endpoint.
     */
    public static API init(String params) {
        String endpoint = "init";

        if (Utilities.isNotNullEmpty(params)) {
            endpoint += "?" + params;
        }

        return new API(NAME.INIT, endpoint);
    }

    /**
     * Spaces in unit become %20 by hand because it sits in the path, not in the encoded query;
     * theme_id is inserted untouched. Example: theme t1, unit "my unit", density and type known
     * and path true give delivery/t1/my%20unit?d=..&ct=..&path=1.
     */
    public static API nativeDelivery(String theme_id, String unit, boolean isDownloadByPath) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        String density = GlobalSingleton.getInstance().getScreenDensity();
        if (null != density)
            parameters.add(new BasicNameValuePair(CampaignUrl.SCREEN_DENSITY, density));

        String connection_type = GlobalSingleton.getInstance().getConnectionType();
        if (null != connection_type)
            parameters.add(new BasicNameValuePair(CampaignUrl.CONNECTION_TYPE, connection_type));

        if (isDownloadByPath) {
            parameters.add(new BasicNameValuePair("path", "1"));
        }

        String params = URLEncodedUtils.format(parameters, "utf-8");
        //Added Support for %20 in the absolte url
        String endpoint = String.format("delivery/%s/%s", theme_id, unit.replace(" ", "%20"));

        if (Utilities.isNotNullEmpty(params)) {
            endpoint += "?" + params;
        }

        return new API(NAME.FLOAT, endpoint);
    }

    public static API floatDelivery(String theme_id, String unit) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();

        String density = GlobalSingleton.getInstance().getScreenDensity();
        if (null != density)
            parameters.add(new BasicNameValuePair(CampaignUrl.SCREEN_DENSITY, density));

        String connection_type = GlobalSingleton.getInstance().getConnectionType();
        if (null != connection_type)
            parameters.add(new BasicNameValuePair(CampaignUrl.CONNECTION_TYPE, connection_type));

        String params = URLEncodedUtils.format(parameters, "utf-8");
        // Here unit is inserted without replacing spaces; NetworkHandler's request methods replace
        // spaces in the whole url.
        String endpoint = String.format("float/%s/%s", theme_id, unit);

        if (Utilities.isNotNullEmpty(params)) {
            endpoint += "?" + params;
        }

        return new API(NAME.DELIVERY, endpoint);
    }

    public static API apiEvent(String event, List<NameValuePair> extraParams) {
        // The event name is lowercased and sent first as the event parameter, followed by any
        // extra pairs in their given order; a null event throws NullPointerException here.
        event = event.toLowerCase();
        String endpoint = "events";

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("event", event));

        if (extraParams != null) {
            for (NameValuePair each : extraParams) {
                params.add(each);
            }
        }

        return new API(NAME.APP_EVENT, endpoint, params);
    }

    public static API apiDataSync(JSONObject jsonObj) {
        String endpoint = "sync";
        return new API(NAME.DATA_SYNC, endpoint, jsonObj);
    }
}
