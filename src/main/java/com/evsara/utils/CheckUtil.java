/*
 * Static checks for null, blank or empty values and for whether a string parses as a date under a
 * given pattern; the private constructor throws, so the class is never instantiated.
 */
package com.evsara.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * CheckUtil class
 */
public final class CheckUtil {
	private CheckUtil() {
		throw new Error("Do not need instantiate!");
	}

	public static final boolean isDate(String date,String pattern) {
		try {
            // A new formatter is built per call and the parsed Date is discarded, so only whether
            // a ParseException occurs decides the result.
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            @SuppressWarnings("unused")
			Date d = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        return true;
	}

	public static final boolean valid(Object obj) {
		return null != obj;
	}

	public static final boolean valid(String str) {
		// Trims first, so a string of only spaces counts as invalid.
		return (null != str && !"".equals(str.trim()));
	}

	public static final boolean valid(Collection<?> col) {
		return (null != col && !col.isEmpty());
	}

	public static final boolean valid(Map<?, ?> map) {
		return (null != map && !map.isEmpty());
	}

	public static final boolean valid(Object[] obj) {
		return (null != obj && 0 != obj.length);
	}

	public static final boolean valid(String[] str) {
		// Every element must be non-null and non-blank; an empty array passes because the loop
		// never runs.
		for (String elem : str) {
			if (!valid(elem)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Every collection argument must be non-null and non-empty, and a call with no arguments
	 * returns true.
	 */
	public static final boolean valid(Collection<?>... col) {
		for (Collection<?> elem : col) {
			if (!valid(elem)) {
				return false;
			}
		}
		return true;
	}

	public static final boolean valid(Map<?, ?>... map) {
		for (Map<?, ?> elem : map) {
			if (!valid(elem)) {
				return false;
			}
		}
		return true;
	}
}
