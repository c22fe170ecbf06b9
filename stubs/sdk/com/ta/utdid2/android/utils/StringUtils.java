// Stand-in for UTDID's string helper (com.ta.utdid2.android.utils.StringUtils), which no registry serves.
package com.ta.utdid2.android.utils;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
