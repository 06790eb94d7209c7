/*
 * Holds the four text fields of one update description from the server's XML. XmlParserUtil fills
 * a fresh instance with one setter per recognised tag, so any field whose tag was missing stays
 * null and callers must check it before use.
 */
package com.selnotix.ekp.android.update;

/**
 * 服务器上的最新版本信息(来自更新XML)
 */
public class UpdateInfo {

	/**
	 * 版本号，与本地versionName比较
	 */
	private String version;

	/**
	 * 安装包文件名
	 */
	private String appName;

	/**
	 * 安装包下载地址
	 */
	private String downloadURL;

	/**
	 * 更新说明
	 */
	private String releaseNotes;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getDownloadURL() {
		return downloadURL;
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}

	public String getReleaseNotes() {
		return releaseNotes;
	}

	public void setReleaseNotes(String releaseNotes) {
		this.releaseNotes = releaseNotes;
	}
}
