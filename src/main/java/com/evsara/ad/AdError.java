/*
 * Holds one ad failure as a type constant, a string code and a message; the MaxError constructor
 * always marks the failure as TYPE_MEDIATOR and copies the mediator's code and message.
 */
package com.evsara.ad;

import com.applovin.mediation.MaxError;

public class AdError {
    /**
     * 自定义错误
     */
    public static final  int TYPE_CUSTOM = 1;
    /**
     * 中间商
     */
    public static final  int TYPE_MEDIATOR = 2;

    public static final int TYPE_SOURCE =3;

    private int errorType;//类型
    private String errorCode;
    private String errorMsg;

    public AdError(int errorType,String errorCode, String errorMsg){
        this.errorType = errorType;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public AdError(MaxError maxError) {
        this.errorType = TYPE_MEDIATOR;
        // Appending an empty string turns the int code into text, for example code 7 becomes "7",
        // so every error carries its code as a String.
        this.errorCode = maxError.getCode() + "";
        this.errorMsg = maxError.getMessage();
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getErrorType() {
        return this.errorType;
    }
    @Override
    public String toString(){
        // Renders the three fields in a brace-wrapped key:value form; the trailing oldUserAdsId
        // key is a fixed literal with no value filled in.
        return "{errorType:" + errorType + ",errorCode:" + errorCode + ",errorMsg:" + errorMsg + ",oldUserAdsId:}";
    }
}
