/*
 * Parses the icon configuration reply: an array of IconItem entries plus five standalone image
 * URLs for the background, banner, loading image, logo and banner background. Each key is read
 * only when present and non-null, so absent entries leave null fields and a null icon list. The
 * no-argument constructor yields an instance whose getters all return null.
 */
package com.selnotix.ekp.android.model;

import com.selnotix.ekp.android.api.http.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图标配置：各图标以及背景、banner、loading、logo图片地址
 */
public class IconInfo {

	/**
	 * 图标(可追加)
	 */
	private List<IconItem> icons;

	private String backgroundUrl;

	private String bannerUrl;

	private String loadingUrl;

	private String logoUrl;

	private String bannerBgUrl;

	public IconInfo() {
		super();
	}

	public IconInfo(JSONObject json) throws HttpException {
		init(json);
	}

	/**
	 * Returns the internal list, so a caller's additions change this object; null when the reply
	 * had no "icons" key.
	 */
	public List<IconItem> getIcons() {
		return icons;
	}

	public String getBackgroundUrl() {
		return backgroundUrl;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public String getLoadingUrl() {
		return loadingUrl;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getBannerBgUrl() {
		return bannerBgUrl;
	}

	private void init(JSONObject json) throws HttpException {
		try {
			if (!json.isNull("icons")) {
				JSONArray jsonIcons = json.getJSONArray("icons");
				int size = jsonIcons.length();
				icons = new ArrayList<IconItem>(size);
				for (int i = 0; i < size; i++) {
					// Icons keep the array's order, and an IconItem parse failure propagates as
					// HttpException.
					icons.add(new IconItem(jsonIcons.getJSONObject(i)));
				}
			}
			if (!json.isNull("backgroundUrl")) {
				this.backgroundUrl = json.getString("backgroundUrl");
			}
			if (!json.isNull("bannerUrl")) {
				this.bannerUrl = json.getString("bannerUrl");
			}
			if (!json.isNull("loadingUrl")) {
				this.loadingUrl = json.getString("loadingUrl");
			}
			if (!json.isNull("logoUrl")) {
				this.logoUrl = json.getString("logoUrl");
			}
			if (!json.isNull("bannerBgUrl")) {
				this.bannerBgUrl = json.getString("bannerBgUrl");
			}
		} catch (JSONException jsone) {
			throw new HttpException(jsone.getMessage() + ":" + json.toString(),
					jsone);
		}
	}
}
