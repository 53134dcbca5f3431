/*
 * Sorts card lists by badge count and then by per-merchant click frequency, and sorts any list by
 * a named property through reflection. The static map is shared mutable state filled per account
 * elsewhere, so card order depends on what was loaded into it before cardSortByDESC runs.
 */
package com.lantebex.app.helper;

import com.lantebex.app.entity.CardStoreResp;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 卡片排序。map 保存当前账号各商户（bid）卡片的点击次数，
 * 由 SharePreferenceHelper.saveCardFrequency / getCardFrequency 按账号存取。
 */
public class SortUtilHelper {

	public static HashMap<String, Integer> map = new HashMap<String, Integer>();

	/** 使用次数，未记录为 0 */
	private static int frequency(String bid) {
		Integer count = bid == null ? null : map.get(bid);
		return count == null ? 0 : count;
	}

	/** 卡片按角标数降序，角标相同再按使用次数降序（稳定排序） */
	public static void cardSortByDESC(List<CardStoreResp> list) {
		if (list == null || list.size() < 2) {
			return;
		}
		Collections.sort(list, new Comparator<CardStoreResp>() {
			@Override
			public int compare(CardStoreResp a, CardStoreResp b) {
				if (a.getPushcount() != b.getPushcount()) {
					// With pushcount 3 for a and 5 for b this returns 1, so the card with 5 comes
					// first. Ties fall to frequency, and Collections.sort keeps fully equal cards
					// in their original order.
					return b.getPushcount() > a.getPushcount() ? 1 : -1;
				}
				int fa = frequency(a.getBid());
				int fb = frequency(b.getBid());
				return fb == fa ? 0 : (fb > fa ? 1 : -1);
			}
		});
	}

	/**
	 * 按任意属性排序：property 为属性名（取其 getter），isAsc 为 true 升序，false 降序。
	 * 数值按大小比较，其它按字符串比较，null 排在最后。
	 */
	public static <T> void anyProperSort(List<T> list, String property, final boolean isAsc) {
		if (list == null || list.size() < 2 || StringUtils.isEmpty(property)) {
			return;
		}
		// Property "name" becomes getter "getName". If the getter is missing or throws, value
		// returns null and the element sorts last.
		final String getter = "get" + property.substring(0, 1).toUpperCase() + property.substring(1);
		Collections.sort(list, new Comparator<T>() {
			@Override
			public int compare(T a, T b) {
				Object va = value(a, getter);
				Object vb = value(b, getter);
				if (va == null || vb == null) {
					// Nulls go last in both directions, because this branch returns before isAsc
					// is applied.
					return va == vb ? 0 : (va == null ? 1 : -1);
				}
				int result;
				if (va instanceof Number && vb instanceof Number) {
					result = Double.compare(((Number) va).doubleValue(), ((Number) vb).doubleValue());
				} else {
					result = va.toString().compareTo(vb.toString());
				}
				return isAsc ? result : -result;
			}
		});
	}

	private static Object value(Object o, String getter) {
		if (o == null) {
			return null;
		}
		try {
			Method m = o.getClass().getMethod(getter);
			return m.invoke(o);
		} catch (Exception e) {
			return null;
		}
	}
}
