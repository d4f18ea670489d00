/*
 * Collects text fields and file or stream parts for an HTTP request. LinkedHashMaps keep insertion
 * order, which is the order of fields in the body, and a repeated key replaces the earlier value.
 * With text only, the body is a URL-encoded form. Any stream switches to a hand-built multipart
 * body with a random boundary.
 */
package cn.com.selmelin.android.tools.net;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * 请求参数：只有文本时为表单编码，含文件或流时为 multipart/form-data；null 值被忽略
 */
public class RequestParams {
	private static final String ENCODING = "UTF-8";
	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	private final Map<String, InputStream> streamParams = new LinkedHashMap<String, InputStream>();
	private final Map<String, String> fileNames = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (key != null && file != null) {
			// The file is opened at put time, so a missing file throws FileNotFoundException here
			// rather than when the request is sent.
			streamParams.put(key, new FileInputStream(file));
			fileNames.put(key, file.getName());
		}
	}

	public void put(String key, InputStream stream) {
		if (key != null && stream != null) {
			streamParams.put(key, stream);
			// A raw stream has no file name, so its key doubles as the filename in the part
			// header.
			fileNames.put(key, key);
		}
	}

	/**
	 * URL 编码的参数串，用于 GET 请求
	 */
	String getParamString() {
		// Uses text fields only and leaves streams out; e.g. a=1 and b="x y" give "a=1&b=x+y".
		return URLEncodedUtils.format(getParamsList(), ENCODING);
	}

	HttpEntity getEntity() {
		try {
			if (streamParams.isEmpty()) {
				return new UrlEncodedFormEntity(getParamsList(), ENCODING);
			}
			// A fresh random UUID on each call serves as the boundary.
			String boundary = UUID.randomUUID().toString();
			List<InputStream> parts = new ArrayList<InputStream>();
			// Text parts come first, then each stream part as header, raw bytes and CRLF, then the
			// closing boundary ending in "--".
			for (Map.Entry<String, String> entry : urlParams.entrySet()) {
				parts.add(text("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + entry.getValue() + "\r\n"));
			}
			for (Map.Entry<String, InputStream> entry : streamParams.entrySet()) {
				parts.add(text("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"; filename=\"" + fileNames.get(entry.getKey())
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n"));
				parts.add(entry.getValue());
				parts.add(text("\r\n"));
			}
			parts.add(text("--" + boundary + "--\r\n"));
			// A length of -1 marks the length as unknown; the body reads the parts in order, so
			// the same streams are consumed by sending it.
			InputStreamEntity entity = new InputStreamEntity(new SequenceInputStream(Collections.enumeration(parts)), -1);
			entity.setContentType("multipart/form-data; boundary=" + boundary);
			return entity;
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private List<NameValuePair> getParamsList() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return list;
	}

	private static InputStream text(String s) throws UnsupportedEncodingException {
		return new ByteArrayInputStream(s.getBytes(ENCODING));
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			// Values are not URL-encoded, and streams appear by file name rather than content.
			sb.append(sb.length() > 0 ? "&" : "").append(entry.getKey()).append("=").append(entry.getValue());
		}
		for (Map.Entry<String, String> entry : fileNames.entrySet()) {
			sb.append(sb.length() > 0 ? "&" : "").append(entry.getKey()).append("=").append(entry.getValue());
		}
		return sb.toString();
	}
}
