/*
 * Parses one page of a document list reply: page count, next search start, a server message, a
 * relogin flag and the document array. Each string is read only when its key is present and
 * non-null. Each array entry becomes a DocItem, and any parse failure, here or inside an item,
 * surfaces as HttpException.
 */
package com.selnotix.ekp.android.model;

import com.selnotix.ekp.android.api.http.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文档列表的一页
 */
public class DocInfo {

	/**
	 * 总页数
	 */
	private String pageCount;

	/**
	 * 本页文档，没有时为null
	 */
	private List<DocItem> docs;

	/**
	 * 搜索下一页的起始值
	 */
	private String nextPageStart;

	/**
	 * 服务器拒绝时的提示信息
	 */
	private String message;

	/**
	 * "true"表示需要重新登录
	 */
	private String relogin;

	public DocInfo(JSONObject json) throws HttpException {
		init(json);
	}

	public String getPageCount() {
		return pageCount;
	}

	public List<DocItem> getDocs() {
		return docs;
	}

	public String getNextPageStart() {
		return nextPageStart;
	}

	public String getMessage() {
		return message;
	}

	public String getRelogin() {
		return relogin;
	}

	private void init(JSONObject json) throws HttpException {
		try {
			if (!json.isNull("pageCount")) {
				this.pageCount = json.getString("pageCount");
			}
			if (!json.isNull("nextPageStart")) {
				this.nextPageStart = json.getString("nextPageStart");
			}
			if (!json.isNull("message")) {
				this.message = json.getString("message");
			}
			if (!json.isNull("relogin")) {
				this.relogin = json.getString("relogin");
			}
			// A missing "docs" key leaves the list null, while an empty array gives an empty list,
			// so callers must handle both cases.
			if (!json.isNull("docs")) {
				JSONArray jsonDocs = json.getJSONArray("docs");
				int size = jsonDocs.length();
				docs = new ArrayList<DocItem>(size);
				for (int i = 0; i < size; i++) {
					// getJSONObject fails if an entry is not an object, turning the whole page
					// into an HttpException.
					docs.add(new DocItem(jsonDocs.getJSONObject(i)));
				}
			}
		} catch (JSONException jsone) {
			throw new HttpException(jsone.getMessage() + ":" + json.toString(),
					jsone);
		}
	}
}
