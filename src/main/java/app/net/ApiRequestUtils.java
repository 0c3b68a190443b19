/*
 * Builds signed request bodies and decrypts response data. buildRequest wraps caller params in an
 * envelope with api, app id, random request id, timestamp and an optional traceId. buildSign
 * flattens that envelope and its nested param object into sorted key=value pairs, appends the
 * secret key and returns the upper-case MD5. The sign key, AES key and IV are decoded on first use
 * and cached in static fields, so a debug-mode change after the first sign does not switch keys.
 */
package app.net;

import android.text.TextUtils;

import app.constants.SdkConfig;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.evsara.sdk.SdkHelper;
import com.evsara.sdk.TopGameHelper;
import com.evsara.sdk.TopGameParams;
import com.evsara.utils.AESUtils;
import com.evsara.utils.LogUtils;
import com.evsara.utils.MD5Utils;
import com.evsara.utils.RandomUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

/**
 * @desc 接口请求工具类
 */
public class ApiRequestUtils {

    private static String TAG = "NetDataUtils";

    private static String secretKey;
    private static String aesKey;
    private static String aesIv;

    public static JSONObject buildRequest(String api, JSONObject params) {
        // A linkFlag the caller already set is kept; otherwise 1 is added, and it is then signed
        // like any other param.
        if (!params.containsKey("linkFlag")) {
            params.put("linkFlag", 1);
        }

        JSONObject body = new JSONObject();
        body.put("api", api);
        body.put("caller", TopGameParams.getInstance().getAppID());
        body.put("param", params);
        // Eight random characters, upper-cased with the root locale so the result does not depend
        // on the device language.
        body.put("requestId", RandomUtils.randomString(8).toUpperCase(Locale.ROOT));
        body.put("time", Long.toString(System.currentTimeMillis()));
        // traceId is added only once user info exists, so earlier requests are signed without it.
        if(TopGameHelper.getInstance().userInfo() != null) {
            body.put("traceId", TopGameHelper.getInstance().userInfo().getString("traceId"));
        }

        LogUtils.d(TAG, "加密前: " + body.toJSONString());

        // The sign is computed before being put into the body, so the sign field never feeds its
        // own hash.
        String sign = buildSign(body);
        body.put("sign", sign);

        return body;
    }

    private static String getAesIv() {
        if(aesIv != null && !TextUtils.isEmpty(aesIv)) {
            return aesIv;
        }
        aesIv = SdkHelper.decryptKey(SdkConfig.AES_IV_ENC);
        return aesIv;
    }

    public static String buildSign(JSONObject jsonObject) {
        if(jsonObject != null){
            try {
                Map<String, Object> map = jsonObject.getInnerMap();
                ArrayList<String> paramList = new ArrayList<>();

                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    // A null value is left out of the sign, as it is left out of the JSON sent.
                    if (value == null || value.equals("")) {
                        continue;
                    }
                    // Nested param entries join the same flat list as top-level fields, so a param
                    // key equal to a top-level name such as time gives two pairs with that name; a
                    // non-JSONObject param fails the cast and returns null.
                    if (key.equals("param")) {
                        JSONObject object = (JSONObject) value;
                        for (Map.Entry<String, Object> objectEntry : object.getInnerMap().entrySet()) {
                            String objectKey = objectEntry.getKey();
                            Object objectValue = objectEntry.getValue();
                            if (objectValue == null || objectValue.equals("")) {
                                continue;
                            }
                            paramList.add(objectKey + "=" + objectValue + "&");
                        }
                    } else {
                        paramList.add(key + "=" + value + "&");
                    }
                }
                String[] paramSort = paramList.toArray(new String[paramList.size()]);
                Arrays.sort(paramSort);

                // 拼接加密字符串
                StringBuffer sbf = new StringBuffer();
                for (int i = 0; i < paramSort.length; i++) {
                    sbf.append(paramSort[i]);
                }
                // Drops the final &; with no pairs the buffer is empty, deleteCharAt throws and
                // the catch returns null.
                sbf = sbf.deleteCharAt(sbf.length() - 1);
                // For pairs a=1 and b=2 the hashed text is a=1&b=2&secretKey= followed by the key.
                String param = String.format("%s&secretKey=%s", sbf.toString(), getSecretKey());
                // 日志中不输出密钥
                LogUtils.d(TAG, "param format: " + sbf.toString());

                return MD5Utils.md5(param).toUpperCase();
            } catch (Exception e) {
                return null;
            }
        }else{
            return null;
        }
    }

    /**
     * Any decrypt failure is logged and null returned, so callers must check for null.
     */
    public static String decryptData(String data) {
        try {
            return AESUtils.decrypt(data, "utf-8", getAesKey(), getAesIv());
        } catch (Exception e) {
            LogUtils.e(TAG, "decrypt data fail: " + e);
        }
        return null;
    }

    private static String getAesKey() {
        if(aesKey != null && !TextUtils.isEmpty(aesKey)) {
            return aesKey;
        }
        aesKey = SdkHelper.decryptKey(SdkConfig.AES_KEY_ENC);
        return aesKey;
    }

    public static String signString(String string) {
        try {
            if(string == null || string.trim().length() == 0) {
                return null;
            }
            // A blank string or a parse failure gives null; the pairs are sorted in buildSign, so
            // field order does not change the sign.
            JSONObject jsonObject = JSONObject.parseObject(string, Feature.OrderedField);
            return buildSign(jsonObject);
        } catch (Exception e) {

        }
        return null;
    }

    private static String getSecretKey() {
        if(secretKey != null && !TextUtils.isEmpty(secretKey)) {
            return secretKey;
        }
        String key = TopGameParams.getInstance().isDebugMode() ? SdkConfig.SIGN_KEY_DEBUG_ENC : SdkConfig.SIGN_KEY_RELEASE_ENC;
        secretKey = SdkHelper.decryptKey(key);
        return secretKey;
    }

    public static String buildUrl(String uri) {
        return TopGameParams.getInstance().getServerUrl() + uri;
    }
}
