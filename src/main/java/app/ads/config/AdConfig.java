/*
 * Holds one ad-source entry from a scene's config. fromJson fills it from a JSON object whose keys
 * b1 to b5 map to param1 to param5. getAdsId chooses between the new-user and the old-user ad ID.
 */
package app.ads.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.evsara.sdk.SdkHelper;

/**
 * 广告位数据类
 */
public class AdConfig {

    /**
     * Returns null for null input. Missing keys leave the matching fields null, because fastjson's
     * getString returns null for absent keys.
     */
    public static AdConfig fromJson(JSONObject json) {

        if (json == null) {
            return null;
        }

        AdConfig config = new AdConfig();
        config.id = json.getString("id");
        config.adsPlatform = json.getString("adsPlatform");
        config.oldUserAdsId = json.getString("oldUserAdsId");
        config.newUserAdsId = json.getString("newUserAdsId");
        config.param1 = json.getString("b1");
        config.param2 = json.getString("b2");
        config.param3 = json.getString("b3");
        config.param4 = json.getString("b4");
        config.param5 = json.getString("b5");
        config.extra = json.getString("extra");
        return config;
    }


    private String id;  //唯一标识
    private String adsPlatform; //广告平台
    private String oldUserAdsId;    //老用户adsId
    private String newUserAdsId;    //新用户adsId
    private String param1;  //广告平台参数
    private String param2;  //广告平台参数
    private String param3;  //广告平台参数
    private String param4;  //广告平台参数
    private String param5;  //广告平台参数
    private String extra;   //其他参数

    /**
     * Falls back to whichever ID is present. If newUserAdsId is empty it returns oldUserAdsId,
     * which may be empty too. If only oldUserAdsId is empty it returns newUserAdsId. When both are
     * set, SdkHelper.isIn24Hours() decides: new "A" and old "B" give "A" inside that window and
     * "B" after it.
     */
    public String getAdsId() {
        if (TextUtils.isEmpty(newUserAdsId)) {
            return oldUserAdsId;
        } else if (TextUtils.isEmpty(oldUserAdsId)) {
            return newUserAdsId;
        } else {
            return SdkHelper.isIn24Hours() ? newUserAdsId : oldUserAdsId;
        }
    }


    public String getAdsPlatform() {
        return adsPlatform;
    }
    public boolean isValid() {
        return false;
    }
    @Override
    public String toString() {
        // Prints b1 to b5 under their JSON key names rather than the field names, so logged
        // entries line up with the server config.
        return "{id:"+ id+",adsPlatform:"+adsPlatform+",newUserAdsId:"+newUserAdsId+",oldUserAdsId:"+oldUserAdsId +",b1:"+param1 +",b2:"+param2 +",b3:"+param3 +",b4:"+param4 +",b5:"+param5 +",extra:"+extra +"}";
    }

    public String getParam1() {
        return param1;
    }

    public String getParam2() {
        return param2;
    }
    public String getParam3() {
        return param3;
    }
    public String getParam4() {
        return param4;
    }
    public String getParam5() {
        return param5;
    }
    public String getExtra() {
        return extra;
    }
    public String getId() {
        return id;
    }
    public String getNewUserAdsId() {
        return newUserAdsId;
    }

    public String getOldUserAdsId() {
        return oldUserAdsId;
    }
}
