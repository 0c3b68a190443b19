package app.ads.listener;

import com.evsara.ad.AdError;
import com.evsara.ad.AdInfo;

/**
 * 广告事件监听接口
 */
public interface AdListener {
    /**
     * 广告加载成功
     * @param adInfo 广告信息
     */
    void onAdLoaded(AdInfo adInfo);
    
    /**
     * 广告加载失败
     * @param adError 错误信息
     * @param adInfo 广告信息
     */
    void onAdLoadFailed(AdError adError, AdInfo adInfo);
    
    /**
     * 广告展示成功
     * @param adInfo 广告信息
     */
    void onAdShown(AdInfo adInfo);
    
    /**
     * 广告展示失败
     * @param adError 错误信息
     * @param adInfo 广告信息
     */
    void onAdShownFailed(AdError adError, AdInfo adInfo);
    
    /**
     * 广告被点击
     * @param adInfo 广告信息
     */
    void onAdClicked(AdInfo adInfo);
    
    /**
     * 广告被隐藏
     * @param adInfo 广告信息
     */
    void onAdHidden(AdInfo adInfo);

}
