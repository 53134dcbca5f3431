/*
 * Unread-message counters c1 to c16 for one card, each an int that defaults to 0. Three getters
 * add up fixed groups, getTotal adds all sixteen, and toString writes the card's entry as JSON
 * text.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 一张卡的未读消息计数 c1..c16
 */
public class CheckMsgResp implements Serializable {

	private static final long serialVersionUID = 1019559973940353740L;
	private String cardid;
	private int c1;
	/**
	 * Counters that only have a setter, such as c2, c6 and c8, are still counted by getTotal and
	 * written by toString.
	 */
	private int c2;
	private int c3;
	private int c4;
	private int c5;
	private int c6;
	private int c7;
	private int c8;
	private int c9;
	private int c10;
	private int c11;
	private int c12;
	private int c13;
	private int c14;
	private int c15;
	private int c16;

	public String getCardid() {
		return cardid;
	}
	public void setCardid(String cardid) {
		this.cardid = cardid;
	}
	public int getC1() {
		return c1;
	}
	public void setC1(int c1) {
		this.c1 = c1;
	}
	public void setC2(int c2) {
		this.c2 = c2;
	}
	public int getC3() {
		return c3;
	}
	public void setC3(int c3) {
		this.c3 = c3;
	}
	public int getC4() {
		return c4;
	}
	public void setC4(int c4) {
		this.c4 = c4;
	}
	public int getC5() {
		return c5;
	}
	public void setC5(int c5) {
		this.c5 = c5;
	}
	public void setC6(int c6) {
		this.c6 = c6;
	}
	public int getC7() {
		return c7;
	}
	public void setC7(int c7) {
		this.c7 = c7;
	}
	public void setC8(int c8) {
		this.c8 = c8;
	}
	public int getC9() {
		return c9;
	}
	public void setC9(int c9) {
		this.c9 = c9;
	}
	public int getC10() {
		return c10;
	}
	public void setC10(int c10) {
		this.c10 = c10;
	}
	public int getC11() {
		return c11;
	}
	public void setC11(int c11) {
		this.c11 = c11;
	}
	public int getC12() {
		return c12;
	}
	public void setC12(int c12) {
		this.c12 = c12;
	}
	public int getC13() {
		return c13;
	}
	public void setC13(int c13) {
		this.c13 = c13;
	}
	public int getC14() {
		return c14;
	}
	public void setC14(int c14) {
		this.c14 = c14;
	}
	public int getC15() {
		return c15;
	}
	public void setC15(int c15) {
		this.c15 = c15;
	}
	public int getC16() {
		return c16;
	}
	public void setC16(int c16) {
		this.c16 = c16;
	}

	/** 推广消息数: c1 + c14 + c15 */
	public int getMsgCount() {
		return c1 + c14 + c15;
	}
	/** 积分变动数: c9 + c10 + c12 */
	public int getPointCount() {
		return c9 + c10 + c12;
	}
	/** 余额变动数: c3 + c4 + c11 */
	public int getBalanceCount() {
		return c3 + c4 + c11;
	}
	/** 全部未读数 */
	public int getTotal() {
		// Includes c2, c5 to c8, c13 and c16, which none of the three group sums cover. For
		// example, c1=2, c9=1 and c16=3 give getMsgCount 2, getPointCount 1 and getTotal 6.
		return c1 + c2 + c3 + c4 + c5 + c6 + c7 + c8 + c9 + c10 + c11 + c12 + c13 + c14 + c15 + c16;
	}

	/**
	 * "cardid":{"c1":0,...,"c16":0} - wrapped in braces it is the msgs body of checkmsgupdate,
	 * the same shape checkmsg returns.
	 */
	@Override
	public String toString() {
		// Copied into an array so the loop can write keys c1 to c16 in order from index + 1.
		int[] c = { c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11, c12, c13, c14, c15, c16 };
		StringBuilder sb = new StringBuilder();
		// A null cardid is appended as the text null.
		sb.append('"').append(cardid).append("\":{");
		for (int i = 0; i < c.length; i++) {
			// A comma goes before every pair except the first, so there is no trailing comma. With
			// cardid A1, c1=2 and the rest 0, the output is "A1":{"c1":2,"c2":0,...,"c16":0}, with
			// unquoted numbers.
			if (i > 0) {
				sb.append(',');
			}
			sb.append("\"c").append(i + 1).append("\":").append(c[i]);
		}
		return sb.append('}').toString();
	}
}
