/*
 * Sorts a contact list in place with a three-level comparator: the letter sort_key first, then
 * pinyin, then the name. Pinyin comes from the contact's own pinyin field when it is set;
 * otherwise toPinyin converts the name again on every comparison that reaches the second level.
 * Names are null-safe through nullToEmpty, but list elements must not be null.
 */
package com.lantebex.app.helper;

import com.lantebex.app.entity.ContactPerson;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 联系人按拼音排序：先按首字母 sort_key（A-Z，"#" 排最后），再按全拼，再按姓名。
 */
public class ChineseSort {

	public static void sort(List<ContactPerson> list) {
		// A null list, or one with fewer than two elements, is left untouched.
		if (list == null || list.size() < 2) {
			return;
		}
		Collections.sort(list, new Comparator<ContactPerson>() {
			@Override
			public int compare(ContactPerson a, ContactPerson b) {
				int result = compareKey(a.getSort_key(), b.getSort_key());
				if (result == 0) {
					// This runs only when the sort keys tie, such as two contacts under "L", and
					// then orders them by full pinyin.
					result = pinyinOf(a).compareTo(pinyinOf(b));
				}
				if (result == 0) {
					result = nullToEmpty(a.getName()).compareTo(nullToEmpty(b.getName()));
				}
				return result;
			}
		});
	}

	/** "#" 与空值排在字母之后 */
	private static int compareKey(String a, String b) {
		boolean oa = !isLetterKey(a);
		boolean ob = !isLetterKey(b);
		if (oa || ob) {
			// Every key that is not a letter, whether null, empty, "#" or a digit, compares equal
			// to the others and after any letter. "#" against "B" returns 1, so "#" sorts last.
			return oa == ob ? 0 : (oa ? 1 : -1);
		}
		// Uppercasing both keys makes "a" and "A" tie. The whole key is compared, not just its
		// first character.
		return a.toUpperCase().compareTo(b.toUpperCase());
	}

	private static boolean isLetterKey(String key) {
		if (key == null || key.length() == 0) {
			return false;
		}
		// Only the first character decides whether a key counts as a letter key.
		char c = Character.toUpperCase(key.charAt(0));
		return c >= 'A' && c <= 'Z';
	}

	/** 已有拼音直接用，否则由姓名转换 */
	private static String pinyinOf(ContactPerson person) {
		if (StringUtils.isNotEmpty(person.getPinyin())) {
			// Stored pinyin is uppercased so it compares in the same case as the output of
			// toPinyin.
			return person.getPinyin().toUpperCase();
		}
		return toPinyin(nullToEmpty(person.getName()));
	}

	/** 汉字转大写无声调拼音，其它字符转大写保留 */
	public static String toPinyin(String text) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, and the output has no tone marks.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] py = null;
			try {
				py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// A format error is handled like a character that has no pinyin reading.
				py = null;
			}
			if (py != null && py.length > 0) {
				// For a character with several readings only the first is used. Characters with no
				// reading fall through to the uppercase branch, so "李a" becomes "LIA".
				sb.append(py[0]);
			} else {
				sb.append(Character.toUpperCase(c));
			}
		}
		return sb.toString();
	}

	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}
}
