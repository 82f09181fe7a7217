/*
 * Pulls single text values out of an XML answer held in bytes. byte2InputStream wraps the bytes,
 * then pull2Result or pull2ResultDesc scans for the first matching start tag through pull2Text.
 * The parser reads the stream forward, so a second lookup needs a fresh stream from
 * byte2InputStream.
 */
package com.cmsc.cmmusic.init;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 初始化结果报文解析
 */
class PullXMLTool {

	static InputStream byte2InputStream(byte[] buf) {
		return new ByteArrayInputStream(buf);
	}

	/**
	 * Text of the &lt;code&gt; element, or null when there is none.
	 */
	static String pull2Result(InputStream in) throws IOException {
		return pull2Text(in, "code");
	}

	/**
	 * Text of the &lt;desc&gt; element, or null when there is none.
	 */
	static String pull2ResultDesc(InputStream in) throws IOException {
		return pull2Text(in, "desc");
	}

	private static String pull2Text(InputStream in, String tag) throws IOException {
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(in, "UTF-8");
			// Only the first matching element counts; a later element with the same name is never
			// reached.
			for (int i = parser.getEventType(); i != XmlPullParser.END_DOCUMENT; i = parser.next()) {
				if (i == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
					return parser.nextText();
				}
			}
			return null;
		} catch (XmlPullParserException e) {
			// Parser errors are rethrown as IOException, so callers handle a single exception
			// type.
			throw new IOException(e);
		}
	}
}
