/*
 * Converts byte arrays to strings of '0' and '1' characters, and turns objects into bytes and back
 * with Java serialization.
 */
package com.evsara.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ByteUtil {

	public static String byteToBit(byte[] b) {
		StringBuilder sbStr = new StringBuilder();
		for (int i = 0; i < b.length * 8; i++) {
			// Bit i lives in byte i/8, and shifting left by i%8 moves it to bit 7 so masking with
			// 0x80 tests it; each byte thus prints most significant bit first, e.g. 0x05 becomes
			// 00000101.
			sbStr.append((b[i / 8] << i % 8 & 0x80) == 0 ? '0' : '1');
		}
		return sbStr.toString();
	}

	/**
	 * Gives the same text as the overload above, but appends it to the caller's builder instead of
	 * returning a new string.
	 */
	public static void byteToBit(byte[] b, StringBuilder sbBuilder) {
		for (int i = 0; i < b.length * 8; i++) {
			sbBuilder.append((b[i / 8] << i % 8 & 0x80) == 0 ? '0' : '1');
		}
	}

	/**
	 * b重建object用
	 * 
	 * @param bytes
	 * @return Object
	 * @throws Exception
	 */
	public static Object byteToObject(byte[] bytes) throws Exception {
		ObjectInputStream oi = null;
		try {
			oi = new ObjectInputStream(new ByteArrayInputStream(bytes));
			return oi.readObject();
		} finally {
			if (oi != null) {
				oi.close();
			}
		}
	}

	/**
	 * 把object 转成b用
	 * 
	 * @param obj
	 * @return byte[]
	 * @throws Exception
	 */
	public static byte[] objectToByte(Object obj) throws Exception {
		ByteArrayOutputStream bo = null;
		ObjectOutputStream oo = null;
		try {
			bo = new ByteArrayOutputStream();
			oo = new ObjectOutputStream(bo);
			oo.writeObject(obj);
			return bo.toByteArray();
		} finally {
			if (oo != null) {
				oo.close();
			}
		}
	}
}
