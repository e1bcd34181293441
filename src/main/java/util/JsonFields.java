package util;

import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

import com.jalverex.android.util.JsonUtil;

/**
 * Reads one field of a server record. None of these throw a checked exception: a missing key or a
 * JSON null gives null (or 0 and false for the primitive readers), so one absent field never stops
 * a record from being built.
 */
public final class JsonFields
{
	public static String getString(JSONObject json, String key)
	{
		return JsonUtil.optString(json, key);
	}

	/**
	 * Dates use the server's UTC format, with or without fractional seconds and a trailing Z.
	 */
	public static Date getDate(JSONObject json, String key)
	{
		return JsonUtil.optDate(json, key);
	}

	public static double getDouble(JSONObject json, String key)
	{
		return JsonUtil.optDouble(json, key);
	}

	public static boolean getBoolean(JSONObject json, String key)
	{
		return JsonUtil.optBoolean(json, key);
	}

	/**
	 * The field is required: a missing or null value throws IllegalArgumentException.
	 */
	public static UUID getUuid(JSONObject json, String key)
	{
		String value = getString(json, key);

		if(value == null)
		{
			throw new IllegalArgumentException("Missing UUID for key " + key);
		}

		return UUID.fromString(value);
	}

	public static UUID getOptionalUuid(JSONObject json, String key)
	{
		return JsonUtil.optUUID(json, key);
	}
}
