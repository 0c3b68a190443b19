/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters.
 */
package com.evsara.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
	/**
	 * 转为小写的32位md5
	 */
	 public static String md5(String md5_str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(md5_str.getBytes());
            byte[] b = md.digest();
            int i;

            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Bytes are signed, so adding 256 maps -1 to 255; values under 16 get a leading 0
                // so each byte gives exactly two characters, e.g. 10 becomes 0a.
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            md5_str = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the input string is returned unchanged.
            e.printStackTrace();
        }
        return md5_str;
    }

}
