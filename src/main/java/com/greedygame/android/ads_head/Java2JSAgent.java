package com.greedygame.android.ads_head;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.android.helper.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * native java方法的实现，java调用javascript方法
 *
 */
public class Java2JSAgent {
    Context mContext;
    /** Instantiate the interface and set the context */
    public Java2JSAgent(Context c) {
        mContext = c;
    }

    /** 演示使用的Toast */
    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    /** 由EngageWebView调用，作为gg_init的参数传给js端 */
    @JavascriptInterface
    public String onInitData() {
        String data = "{}";
        JSONObject obj = new JSONObject();
        try {
            obj.put("emails", GlobalSingleton.getInstance().getEmails());
            obj.put("di",GlobalSingleton.getInstance().getDeviceID());
            obj.put("ai5",GlobalSingleton.getInstance().getDeviceOrAndroidMd5ID());
            obj.put("ai",GlobalSingleton.getInstance().getAndroidID());
            obj.put("ll",GlobalSingleton.getInstance().getLocation());
            obj.put("lla",GlobalSingleton.getInstance().getLocationAccuracy());
            obj.put("ip4",GlobalSingleton.getInstance().getDeviceIPv4());
            obj.put("screen",GlobalSingleton.getInstance().getDeviceResolution());
            obj.put("game_id", GlobalSingleton.getInstance().getGameId());
            String theme_id = GlobalSingleton.getInstance().getActiveTheme();
            if( theme_id !=null){
                obj.put("theme_id",theme_id);
            }
            data = obj.toString();
        } catch (JSONException e) {
            Utilities.LogE(e.getMessage(), e);
        }
        return data;
    }
}
