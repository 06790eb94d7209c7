/*
 * Turns an update XML stream into an UpdateInfo in one pass over pull-parser events, copying the
 * text of the version, appname, url and description elements into the matching setters.
 */
package com.selnotix.ekp.android.update;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析更新XML:
 * &lt;update&gt;&lt;version/&gt;&lt;appname/&gt;&lt;url/&gt;&lt;description/&gt;&lt;/update&gt;
 */
public class XmlParserUtil {

	public static UpdateInfo getUpdateInfo(InputStream is)
			throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		UpdateInfo info = new UpdateInfo();
		int type = parser.getEventType();
		// Tags match by name at any depth, not only under update. An absent tag leaves its field
		// null, and a repeated tag overwrites the earlier one, so the last one wins.
		while (type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if ("version".equals(tag)) {
					// nextText reads the element's text and leaves the parser on its end tag,
					// which the next() below steps past; it throws if the element holds child
					// elements.
					info.setVersion(parser.nextText());
				} else if ("appname".equals(tag)) {
					info.setAppName(parser.nextText());
				} else if ("url".equals(tag)) {
					info.setDownloadURL(parser.nextText());
				} else if ("description".equals(tag)) {
					info.setReleaseNotes(parser.nextText());
				}
			}
			type = parser.next();
		}
		return info;
	}
}
