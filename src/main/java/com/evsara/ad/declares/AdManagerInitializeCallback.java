/*
 * Callback that receives whether initialization succeeded.
 */
package com.evsara.ad.declares;

public interface AdManagerInitializeCallback {
  void OnResult(boolean success);
}
