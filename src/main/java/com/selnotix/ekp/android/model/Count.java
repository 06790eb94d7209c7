/*
 * Parses a count reply: "count" and "message" are copied as strings only when present and
 * non-null, so missing keys leave the fields null.
 */
package com.selnotix.ekp.android.model;

import com.selnotix.ekp.android.api.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待办数量
 */
public class Count {

	/**
	 * 数量
	 */
	private String count;

	/**
	 * 出错时服务器返回的提示信息
	 */
	private String message;

	public Count(JSONObject json) throws HttpException {
		init(json);
	}

	public String getCount() {
		return count;
	}

	public String getMessage() {
		return message;
	}

	private void init(JSONObject json) throws HttpException {
		try {
			// isNull is true both for a missing key and for an explicit JSON null.
			if (!json.isNull("count")) {
				this.count = json.getString("count");
			}
			if (!json.isNull("message")) {
				this.message = json.getString("message");
			}
		} catch (JSONException jsone) {
			// The message carries the parser error followed by the whole JSON text.
			throw new HttpException(jsone.getMessage() + ":" + json.toString(),
					jsone);
		}
	}
}
