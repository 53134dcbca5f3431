/*
 * A process-wide singleton keeping one CheckMsgResp per card id in a HashMap. updateBadge stamps
 * the id onto the badge before storing it, getBadge and clearBadge look up or remove entries by
 * id, and getBadgeMap exposes the live map.
 */
package com.lantebex.app.helper;

import com.lantebex.app.entity.CheckMsgResp;

import java.util.HashMap;
import java.util.Map;

/**
 * 卡片角标：按 cardid 保存各类未读数（CheckMsgResp 的 c1..c16），全局单例。
 */
public class BadgeHelper {

	private static BadgeHelper badgeHelper;

	private final Map<String, CheckMsgResp> badgeMap = new HashMap<String, CheckMsgResp>();

	private BadgeHelper() {
	}

	public static synchronized BadgeHelper getBadgeHelper() {
		if (badgeHelper == null) {
			badgeHelper = new BadgeHelper();
		}
		return badgeHelper;
	}

	/**
	 * This returns the map itself, so a caller's changes alter the stored badges directly.
	 */
	public Map<String, CheckMsgResp> getBadgeMap() {
		return badgeMap;
	}

	/** 某张卡的角标，没有返回 null */
	public CheckMsgResp getBadge(String cardid) {
		if (cardid == null) {
			return null;
		}
		return badgeMap.get(cardid);
	}

	/** 保存某张卡的角标（分类数和总数由 CheckMsgResp 按计数算出） */
	public void updateBadge(String cardid, CheckMsgResp badge) {
		// A null id or badge is ignored and leaves any existing entry untouched.
		if (cardid == null || badge == null) {
			return;
		}
		badge.setCardid(cardid);
		// Updating an id that is already stored replaces its previous badge.
		badgeMap.put(cardid, badge);
	}

	/** 清除某张卡的角标 */
	public void clearBadge(String cardid) {
		if (cardid != null) {
			badgeMap.remove(cardid);
		}
	}

	/** 清除全部角标 */
	public void clearBadge() {
		badgeMap.clear();
	}
}
