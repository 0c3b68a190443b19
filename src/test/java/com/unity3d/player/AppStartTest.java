/*
 * Checks what application start leaves behind before any activity exists, then that creating the
 * game activity registers it with the helper. Robolectric creates the application before the test
 * body runs, so the parameter singleton and the saved app user id must already be in place when
 * first read.
 */
package com.unity3d.player;

import com.evsara.sdk.TopGameHelper;
import com.evsara.sdk.TopGameParams;
import com.evsara.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsFromItsResourcesAndCreatesTheGameActivity() {
        TopGameParams params = TopGameParams.getInstance();
        assertEquals("10001", params.getAppID());
        assertEquals("http://127.0.0.1:18765", params.getServerUrl());
        assertEquals("googleplay", params.getAppChannel());
        String saved = SPUtils.obtain("sp_module_sdk").getString("sp_key_sdk_app_user_id", "");
        assertFalse(saved.isEmpty());
        assertEquals(saved, TopGameHelper.getInstance().getAppUserId());

        // setup() runs the activity's create, start and resume steps, and the helper must hold
        // this same instance afterwards.
        UnityGameActivity activity = Robolectric.buildActivity(UnityGameActivity.class).setup().get();
        assertNotNull(activity);
        assertEquals(activity, TopGameHelper.getInstance().getActivity());
    }
}
