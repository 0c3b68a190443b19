package com.evsara.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode with PKCS5 padding, with the ciphertext carried as Base64 text.
 */
public class AESUtils {
    /**
     * AES解密
     * @param src 需要解密的字符串
     * @param encoding 编码格式
     * @param key 密钥
     * @param iv 向量
     * @return String，失败时为 null
     */
    public static String decrypt(String src, String encoding, String key, String iv) {
        // The key must be 16, 24 or 32 bytes and the IV exactly 16. Otherwise init throws and null
        // is returned, as for bad Base64, wrong padding or an unknown encoding.
        try {
            byte[] keyBytes = key.getBytes("ASCII");
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes,"AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            cipher.init(Cipher.DECRYPT_MODE, keySpec,
                    new IvParameterSpec(iv.getBytes()));

            byte[] encrypted = Base64.decode(src, 0);// 先用base64解密
            byte[] source = cipher.doFinal(encrypted);

            return new String(source, encoding);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * AES加密
     * @param src  需要加密的字符串
     * @param encoding 编码格式
     * @param key 密钥
     * @param iv 向量
     * @return String，失败时为 null
     */
    public static String encrypt(String src, String encoding, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Decrypt reads the key as ASCII, so only ASCII keys give matching bytes on both
            // sides.
            byte[] raw = key.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
            byte[] encrypted = cipher.doFinal(src.getBytes(encoding));
            return Base64.encodeToString(encrypted, 0);
        } catch (Exception e) {
            return null;
        }
    }
}
