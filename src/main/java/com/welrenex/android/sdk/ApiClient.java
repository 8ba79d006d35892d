/*
 * Every server exchange passes through here in one synchronous call on the caller's thread. The
 * form is built, URL-encoded and posted, and the reply is read fully and parsed as a JSON object.
 * Top-level keys are then copied into a Bundle. A non-200 status, an I/O error or unparsable JSON
 * all surface as APIException.
 */
package com.welrenex.android.sdk;

import android.content.Context;
import android.os.Bundle;

import com.welrenex.android.sdk.exception.APIException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The one class that talks to the ad server: posts form fields, always with configId and deviceId,
 * and returns the JSON answer as a Bundle.
 */
class ApiClient {
	static Bundle post(Context context, String path, Map<String, String> fields) throws APIException {
		// The LinkedHashMap puts configId and deviceId first. Because putAll runs after them, a
		// caller field with either name replaces the default.
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("configId", ConfigReader.getConfigId(context));
		form.put("deviceId", DeviceInfo.getDeviceId(context));
		form.putAll(fields);
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> field : form.entrySet()) {
				// A null value drops the field entirely. For example, a null funnelId is simply
				// absent from the body.
				if (field.getValue() == null)
					continue;
				if (body.length() > 0)
					body.append('&');
				// Keys and values are encoded as UTF-8, so "funnelId"="a b" becomes funnelId=a+b,
				// and pairs are joined with '&'.
				body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
			}
			// The base address comes from the "serverurl" property, and path is appended as given.
			HttpURLConnection connection = (HttpURLConnection) new URL(ConfigReader.getValue("serverurl") + path).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			// Any status other than 200 fails, and the message names the code and the path.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new APIException("HTTP " + connection.getResponseCode() + " for " + path);
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				for (int read; (read = in.read(buffer)) != -1; )
					text.write(buffer, 0, read);
			}
			// A reply whose top level is not a JSON object throws JSONException, which becomes
			// APIException below.
			JSONObject json = new JSONObject(text.toString("UTF-8"));
			Bundle answer = new Bundle();
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = json.get(key);
				// Only Integer and Long stay numeric. Everything else is stored as its string
				// form, so {"status":1,"ok":true,"url":"u"} gives int status 1, string ok "true"
				// and string url "u".
				if (value instanceof Integer)
					answer.putInt(key, (Integer) value);
				else if (value instanceof Long)
					answer.putLong(key, (Long) value);
				else
					answer.putString(key, String.valueOf(value));
			}
			return answer;
		}
		catch (IOException | JSONException e) {
			throw new APIException(e);
		}
	}
}
