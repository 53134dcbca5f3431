/*
 * Update information, read-only. version and versionid are separate Strings, so comparing them
 * with the installed build is left to the caller.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 版本更新信息
 */
public class VersionResp implements Serializable {

	private static final long serialVersionUID = 3257679841344264781L;
	private String filepath;
	private String log;
	private String version;
	private String versionid;

	public String getFilepath() {
		return filepath;
	}
	public String getLog() {
		return log;
	}
	public String getVersion() {
		return version;
	}
	public String getVersionid() {
		return versionid;
	}
}
