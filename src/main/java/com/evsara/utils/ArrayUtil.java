/*
 * Counts the decimal places a double shows in its String.valueOf text, either for one value or
 * element by element for an array.
 */
package com.evsara.utils;

public class ArrayUtil{
	
	public static Integer[] doubleBitCount(double datas[]) {
		Integer els[] = new Integer[datas.length];
		for (int i=0;i<datas.length;i++) 
			els[i] = doubleBitCount(datas[i]);
		return els;
	}

	public static int doubleBitCount(double data) {
		String dataS = String.valueOf(data);
		// Example: 3.25 gives "3.25", dot at 1 and length 4, so 2; 5.0 gives 1; NaN and Infinity
		// have no dot and give 0.
		int index = dataS.indexOf(".");
		if(index> -1)
			return (dataS.length()-index-1);
		else
			return 0;
	}

}
