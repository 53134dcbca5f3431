/*
 * Reads every phone number from the device contacts through the contacts provider and turns each
 * row into a ContactPerson that holds the display name and the number without spaces or hyphens.
 * The query sorts rows by display name. A missing permission, a null cursor or a result with no
 * usable numbers all give null instead of an empty list.
 */
package com.lantebex.app.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.lantebex.app.entity.ContactPerson;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取手机通讯录
 */
public class ContactHelper {

	private final Context context;

	public ContactHelper(Context context) {
		this.context = context;
	}

	/**
	 * 每个电话号码一条（姓名 + 号码，去掉空格和横线）；通讯录不可读或为空时返回 null
	 */
	public List<ContactPerson> GetContactList() {
		ContentResolver resolver = context.getContentResolver();
		String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER };
		Cursor cursor = null;
		try {
			cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		} catch (SecurityException e) {
			return null;
		}
		if (cursor == null) {
			return null;
		}
		List<ContactPerson> list = new ArrayList<ContactPerson>();
		try {
			while (cursor.moveToNext()) {
				// Index 1 is NUMBER and index 0 is DISPLAY_NAME, following the order of the
				// projection array, so reordering the projection means changing both indexes.
				String number = cursor.getString(1);
				if (StringUtils.isEmpty(number)) {
					continue;
				}
				String name = cursor.getString(0);
				ContactPerson person = new ContactPerson();
				person.setName(name == null ? "" : name);
				person.setPhoneNumber(number.replace(" ", "").replace("-", ""));
				list.add(person);
			}
		} finally {
			cursor.close();
		}
		return list.isEmpty() ? null : list;
	}
}
