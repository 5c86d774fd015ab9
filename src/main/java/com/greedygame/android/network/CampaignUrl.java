/*
 * Builds the query string for the init request from device, network and app values held by
 * GlobalSingleton. Each value is read, and its key constant is paired with it only when non-null,
 * so a missing value leaves no empty key in the result. The pairs keep a fixed order and are
 * joined and percent-encoded as UTF-8 form data.
 */
package com.greedygame.android.network;

import android.location.Location;

import com.greedygame.android.helper.GlobalSingleton;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class CampaignUrl {
    /*
     * This is for all the parameters sent to init url call for campaign
     */

    public final static String ANDORID_ID_MD5 = "ai5";
    public final static String ANDORID_ID = "ai";
    public final static String IMEI = "imei";
    public final static String CONNECTION_TYPE = "ct";
    public final static String CONNECTION_NAME = "netn";
    public final static String DEVICE_OS = "os";
    public final static String DEVICE_MODEL = "model";
    public final static String CARRIER_NAME = "carrier";
    public final static String LOCATION_ACCURACY = "lla";
    public final static String LATITUDE_LONGITUDE = "ll";
    public final static String NETWORK_TIME_MS = "nt";
    public final static String BUNDLE = "bundel";
    public final static String MCC = "mcc";
    public final static String IS_DEBUG = "debug";
    public final static String APP_VERSION = "appv";
    public final static String SCREEN_DENSITY = "d";
    public final static String CONNECTION_ON_ROAM = "cr";
    public final static String AGE = "ua";
    public final static String GENDER = "ug";

    Location location = null;
    String longitude_longitude = null;

    /**
     * The result is key=value pairs joined by &, with ll and lla first when location is known,
     * then os, model and so on; values with spaces or reserved characters are encoded, a space
     * becoming +. When every value is null the list is empty and an empty string comes back, which
     * GreedyAPI.init treats as no query.
     */
    public static String getInitUrlParams() {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();

        // Location comes as one preformatted string and is added as given, without being split
        // into latitude and longitude.
        String ll = GlobalSingleton.getInstance().getLocation();
        if (null != ll)
            parameters.add(new BasicNameValuePair(LATITUDE_LONGITUDE, ll));

        GlobalSingleton gg = GlobalSingleton.getInstance();
        String lla = gg.getLocationAccuracy();
        if (null != lla)
            parameters.add(new BasicNameValuePair(LOCATION_ACCURACY, lla));

        String os = GlobalSingleton.getInstance().getDeviceOS();
        if (null != os)
            parameters.add(new BasicNameValuePair(DEVICE_OS, os));

        String model = GlobalSingleton.getInstance().getDeviceModel();
        if (null != model)
            parameters.add(new BasicNameValuePair(DEVICE_MODEL, model));

        String carrier = GlobalSingleton.getInstance().getCarrierName();
        if (null != carrier)
            parameters.add(new BasicNameValuePair(CARRIER_NAME, carrier));

        String connection_name = GlobalSingleton.getInstance().getConnectionName();
        if (null != connection_name)
            parameters.add(new BasicNameValuePair(CONNECTION_NAME, connection_name));

        String connection_type = GlobalSingleton.getInstance().getConnectionType();
        if (null != connection_type)
            parameters.add(new BasicNameValuePair(CONNECTION_TYPE, connection_type));

        String bundle = GlobalSingleton.getInstance().getPackageName();
        if (null != bundle)
            parameters.add(new BasicNameValuePair(BUNDLE, bundle));

        String mcc = GlobalSingleton.getInstance().getMCCMNC();
        if (null != mcc)
            parameters.add(new BasicNameValuePair(MCC, mcc));

        String verNameCode = GlobalSingleton.getInstance().getVersionCodeName();
        if (null != verNameCode)
            parameters.add(new BasicNameValuePair(APP_VERSION, verNameCode));

        String density = GlobalSingleton.getInstance().getScreenDensity();
        if (null != density)
            parameters.add(new BasicNameValuePair(SCREEN_DENSITY, density));

        return URLEncodedUtils.format(parameters, "utf-8");
    }
}
