/*
 * Two feature switches for a business, p2p and production, kept as read-only strings.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 商家功能开关
 */
public class BizSwitchResp implements Serializable {

	private static final long serialVersionUID = 1109862194316708751L;
	private String p2p;
	private String production;

	public String getP2p() {
		return p2p;
	}
	public String getProduction() {
		return production;
	}
}
