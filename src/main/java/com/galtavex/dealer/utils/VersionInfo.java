/*
 * Holds the version string, release text and download URL that ApkUpdater.fetchVersionInfo parses,
 * and the version string is what hasNewVersion compares.
 */
package com.galtavex.dealer.utils;

public class VersionInfo {
	
	private String version;
	private String content;
	private String downUrl;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

}
