/*
 * Robolectric tests of the com.evsara.utils helpers: AES round trips, MD5 hex, bit strings and
 * byte-object conversion, decimal counts, CheckUtil's validity rules, PathUtils' one-time init,
 * and the LogUtils on/off gate.
 */
package com.evsara.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void aesRoundTripsAndAWrongKeyGivesNull() {
        // The key and IV are 16 bytes each.
        String key = "0123456789abcdef";
        String iv = "fedcba9876543210";
        String secret = AESUtils.encrypt("{\"serverTime\":1}", "utf-8", key, iv);
        assertNotEquals("{\"serverTime\":1}", secret);
        assertEquals("{\"serverTime\":1}", AESUtils.decrypt(secret, "utf-8", key, iv));
        // A wrong key of the right length gives null, and so does a 5-byte key, instead of garbage
        // text or an exception.
        assertNull(AESUtils.decrypt(secret, "utf-8", "another key 16 b", iv));
        assertNull(AESUtils.decrypt(secret, "utf-8", "short", iv));
    }

    @Test
    public void md5IsTheLowerCase32DigitDigest() {
        // The standard digests of "abc" and of the empty string, in lower-case hex with all 32
        // digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.md5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Utils.md5(""));
    }

    @Test
    public void bitsDecimalsAndObjects() throws Exception {
        // Eight digits per byte with the high bit first and leading zeros kept: 5 gives 00000101
        // and 0x80 gives 10000000.
        assertEquals("0000010110000000", ByteUtil.byteToBit(new byte[]{5, (byte) 0x80}));
        StringBuilder bits = new StringBuilder("b:");
        // This overload appends after the builder's existing text.
        ByteUtil.byteToBit(new byte[]{(byte) 0xFF}, bits);
        assertEquals("b:11111111", bits.toString());
        // objectToByte and byteToObject must round-trip a list.
        assertEquals(Arrays.asList(1, 2), ByteUtil.byteToObject(ByteUtil.objectToByte(Arrays.asList(1, 2))));

        // Counts the digits after the decimal point as written: 1.25 gives 2, 3.0 gives 1 for its
        // trailing zero, and the array form gives 1 for 0.5 and 3 for 2.125.
        assertEquals(2, ArrayUtil.doubleBitCount(1.25));
        assertEquals(1, ArrayUtil.doubleBitCount(3.0));
        assertArrayEquals(new Integer[]{1, 3}, ArrayUtil.doubleBitCount(new double[]{0.5, 2.125}));
    }

    @Test
    public void checks() {
        // A string in the given pattern passes; a word does not.
        assertTrue(CheckUtil.isDate("2026-12-16", "yyyy-MM-dd"));
        assertFalse(CheckUtil.isDate("December", "yyyy-MM-dd"));
        // Blank strings, null, and empty lists, maps and Object arrays are invalid, and a String
        // array with a blank element fails, yet an empty String array passes.
        assertFalse(CheckUtil.valid("   "));
        assertTrue(CheckUtil.valid("x"));
        assertFalse(CheckUtil.valid((Object) null));
        assertFalse(CheckUtil.valid(Collections.emptyList()));
        assertFalse(CheckUtil.valid(Collections.emptyMap()));
        assertFalse(CheckUtil.valid(new Object[0]));
        assertFalse(CheckUtil.valid(new String[]{"a", " "}));
        assertTrue(CheckUtil.valid(new String[0]));
        // With several arguments, one invalid argument fails the whole call.
        assertFalse(CheckUtil.valid(Collections.singletonList(1), Collections.emptyList()));
    }

    @Test
    public void pathsAreMadeOnce() throws Exception {
        // Reflection clears the static initialized flag, so init really runs here whatever earlier
        // tests did.
        Field initialized = PathUtils.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        PathUtils.init(null, RuntimeEnvironment.getApplication());
        File images = new File(PathUtils.getImagePath());
        assertTrue(images.isDirectory());
        // The image folder is the cache path plus "images" and a separator.
        assertEquals(PathUtils.getCachePath() + "images" + File.separator, PathUtils.getImagePath());
        // After the folder is deleted, a second init leaves it missing, because the flag is now
        // set.
        assertTrue(images.delete());
        PathUtils.init(null, RuntimeEnvironment.getApplication());
        assertFalse(images.exists());
    }

    @Test
    public void theLogGateDropsMessagesWhileOff() {
        // A message logged while the gate is off leaves no ShadowLog entry, so only "shown" is
        // counted.
        LogUtils.setIsEnabled(false);
        LogUtils.d("gate", "hidden");
        LogUtils.setIsEnabled(true);
        LogUtils.d("gate", "shown");
        assertEquals(1, org.robolectric.shadows.ShadowLog.getLogsForTag("gate").size());
    }
}
