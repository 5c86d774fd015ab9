package com.greedygame.android.ads_head;

import android.app.Activity;

import com.greedygame.android.exceptions.AgentInitNotCalledException;

public interface IFloatAdInterface {

    public void fetchHeadAd(String unitId) throws AgentInitNotCalledException;
    public void fetchHeadAd(String unitId,int x,int y)  throws AgentInitNotCalledException;
    public void fetchHeadAd(String unitId,boolean force) throws AgentInitNotCalledException;
    public void removeAllHeadAd();
    public void setActivity(Activity _activity);

}
