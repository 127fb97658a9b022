/*
 * Static helpers for the network side: pulling one named string out of a strings.xml-style stream,
 * building a GET URL from a base and a parameter map, and fetching a URL's body as UTF-8 text.
 * They share no state, and each reports failure through its return value (null, or "err" for a
 * non-200 status) instead of throwing.
 */
package com.example.servicejar;

import android.content.Context;
import android.net.Uri;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public class ApiClient {

	/** The value of {@code <string name="key">} in a strings.xml stream, or null. */
	public static String readXMLByKey(InputStream in, String key) {
		// The finally block closes the stream whether a match is found, nothing matches or parsing
		// fails; any parse error is printed and ends as null.
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			// Events are walked up to END_DOCUMENT and the first matching tag wins, so with
			// duplicate names the earliest value is returned.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())
						&& key.equals(parser.getAttributeValue(null, "name"))) {
					// nextText reads the element's text, e.g. "Hi" for <string
					// name="a">Hi</string>.
					return parser.nextText();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		return null;
	}

	/** Appends params as a query string; null values are left out. */
	public static String makeURL(String url, Map params) {
		StringBuilder sb = new StringBuilder(url);
		char separator = url.indexOf('?') < 0 ? '?' : '&';
		if (params != null) {
			for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				if (entry.getValue() != null) {
					sb.append(separator).append(entry.getKey()).append('=')
							.append(Uri.encode(String.valueOf(entry.getValue())));
					// Only a pair that was actually appended switches the separator, so leading
					// null values do not leave a stray '&'.
					separator = '&';
				}
			}
		}
		return sb.toString();
	}

	/** The body of a GET, "err" for a status other than 200, null when it fails. */
	public static String http_get(Context context, String url) {
		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each get their own 10-second limit; hitting either throws an
			// IOException, which ends as null.
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			// getResponseCode performs the request, so this is where the connection actually
			// happens.
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "err";
			}
			InputStream is = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = is.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			is.close();
			// The body is decoded as UTF-8 whatever charset the response declares.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early "err" return.
			if (c != null) {
				c.disconnect();
			}
		}
	}
}
