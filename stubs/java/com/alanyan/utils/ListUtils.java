// Stands in for the original developer's helper library (com.alanyan), which is served nowhere.
package com.alanyan.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ListUtils {

	/** null 或没有元素 */
	public static boolean isEmpty(Collection<?> list) {
		return list == null || list.isEmpty();
	}

	/** 返回倒序的新 ArrayList */
	public static <T> List<T> invertList(List<T> list) {
		ArrayList<T> inverted = new ArrayList<T>(list);
		Collections.reverse(inverted);
		return inverted;
	}
}
