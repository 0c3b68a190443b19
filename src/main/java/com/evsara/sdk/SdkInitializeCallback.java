/*
 * Callback pair for SDK initialization: OnSuccess when it succeeds, OnFail with a message
 * otherwise.
 */
package com.evsara.sdk;

public interface SdkInitializeCallback
{
    void OnSuccess();
    void OnFail(String msg);
}
