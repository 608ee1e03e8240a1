/*
 * Parses a UTF-8 response body as a JSON object and reads values from it. An empty body or a parse
 * failure leaves no object, so toMap returns an empty map, getString returns null and getLong
 * returns 0.
 */
package net.jalvovia;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON数据为 {key:value } 的格式
 */
public class JsonResponse
{
	private JSONObject json = null;

	public JsonResponse(byte[] data)
	{
		String text = decode(data);
		// An empty body decodes to null, which JSONObject does not take.
		if (text == null)
			return;

		try
		{
			json = new JSONObject(text);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public Map<String, Object> toMap()
	{
		Map<String, Object> map = new HashMap<String, Object>();
		if (json == null)
			return map;

		Iterator<?> it = json.keys();
		while (it.hasNext())
		{
			String key;
			try
			{
				// A key whose value cannot be read is skipped, and the loop goes on with the
				// remaining keys.
				key = it.next().toString();
				map.put(key, json.get(key));
			}
			catch (Exception e)
			{
				continue;
			}
		}

		return map;
	}

	public String getString(String key)
	{
		try
		{
			if (json == null || json.isNull(key))
				return null;

			return json.getString(key);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/*
	 * 将 JSON 串解码
	 */
	@SuppressWarnings("finally")
	public String decode(byte[] data)
	{
		String text = null;
		try
		{
			if (data == null || data.length == 0)
				return text;

			text = new String(data, "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Returning from finally yields null for a null or empty array and hides any exception
			// raised above.
			return text;
		}
	}

	public long getLong(String key)
	{
		try
		{
			if (json == null || json.isNull(key))
				return 0;

			// Reads the value as text and parses it, so "42" gives 42. A non-numeric or
			// out-of-range value prints the error and returns 0.
			return Long.parseLong(json.getString(key));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return 0;
	}

}
