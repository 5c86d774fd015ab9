package com.greedygame.android.ads_head;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.webkit.MimeTypeMap;

import com.greedygame.android.GreedyGameAgent;
import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.android.helper.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * A bean class describing a float unit's banner content.
 * 
 */
public class BannerContent {

    private String  unitId;                     //the unit id this banner ad content stands for.
    private String  localPath;                  //local file path of this ad content.
    private String  webUrl;                     //platform web url of this ad content.
    private String  creativeUrl;                //creative url of this ad content.
    private int     width;                      //the width of this banner ad content.
    private int     height;                     //the height of this banner ad content.
    private int     unitX;                      //relative x coordinate on the screen of this banner ad.
    private int     unitY;                      //relative y coordinate on the screen of this banner ad.
    CreativeType    ctype;                      //type of creative. like gif or other image mime types.


    /**
     * constructor.
     * will set the default values of banner's width and height to 1 pixel each.
     */
    public BannerContent(){
        width = 1;
        height = 1;
        unitX = 0;
        unitY = 0;
    }

    
    /**
     * set the unit x and unit y position values for this banner.
     * will automatically position it at the center of the point.
     * @param x x value
     * @param y y value
     */
    public void setdiXY(int x, int y){
        this.unitX = x ;
        this.unitY = y ;
        this.unitX -=(width/2);
        this.unitY -=(height/2);
    }


    /**
     * get the mime type of a given file path.
     * @param name file path name
     * @return  the mime type as string.
     */
    public static String getMimeType(String name)
    {
        String strExt, strType;

        strType = name.substring(name.lastIndexOf("/")) ;
        strExt = strType.substring(strType.indexOf(".")+1) ;

        Utilities.LogI("extension "+strExt);

        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(strExt.toLowerCase());
    }


    /**
     * constructor
     * @param u The unit id for this content.
     * @param jsonObj The JSON object carrying the information about banner's screen position, id, mime type, etc.
     */
    public BannerContent(String u,JSONObject jsonObj ) throws JSONException {
        String type = null ;
        unitId          = u;
        webUrl          = jsonObj.getString("url");
        creativeUrl     = jsonObj.getString("creative");
        type            = creativeUrl.substring(creativeUrl.lastIndexOf("/")) ;
        type            = type.contains(".") ? type.substring(type.indexOf(".")) : "" ;
        localPath       = jsonObj.getString("localpath");

        if(type!=null && type.contains("gif")){
            ctype = CreativeType.GIF ;
        }

        if(jsonObj.has("width") && jsonObj.has("height")){
            int w = jsonObj.getInt("width");
            int h = jsonObj.getInt("height");
            width = dpi2px(w);
            height = dpi2px(h);
        }else{
            width = dpi2px(100) ;
            height = dpi2px(100);
        }

        if(jsonObj.has("x") && jsonObj.has("y")){
            double x = jsonObj.getDouble("x");
            double y = jsonObj.getDouble("y");

            unitX = (int) (GreedyGameAgent.ScreenWidth  *x*0.01);
            unitY = (int) (GreedyGameAgent.ScreenHeight *y*0.01);

            int maxW = GreedyGameAgent.ScreenWidth -width/2;
            int minW = width/2;
            int maxH = GreedyGameAgent.ScreenHeight -height/2;
            int minH = height/2;

            if(unitX>maxW) unitX=maxW;
            if(unitX<minW) unitX=minW;
            if(unitY>maxH) unitY=maxH;
            if(unitY<minH) unitY=minH;
        }


        // 计算实际位置时应该认为原信息为banner的中心位置，减去宽高一半即为左上位置XY坐标
        unitX-=(width/2);
        unitY-=(height/2);
    }

    public int getX() {
        return unitX;
    }

    public int getY() {
        return unitY;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getUnitId() {
        return unitId;
    }


    public String getLocalPath() {
        return localPath;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getCreativeUrl() {
        return creativeUrl;
    }

    /**
     * convert the given dip value to this device screen's pixels
     * @param dipValue The value to be converted
     * @return Resultant pixel value
     */
    private int dpi2px(int dipValue){
        DisplayMetrics metrics = GlobalSingleton.getInstance().getContext().getResources().getDisplayMetrics();
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dipValue,metrics);
        return size;
    }

    /**
     * Type of the creative.
     */
    public enum CreativeType{
        GIF, OTHER
    }
    
}
