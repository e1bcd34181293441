// Stand-in for the app's own REST server: the in-memory state behind it, loaded from seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Records are kept as Gson objects in named collections ("users", "alerts", ...), as the seed
 * gives them. Callers lock on the store while they read or change it.
 */
public final class Store
{
	public static final Gson GSON = new Gson();
	private static final Pattern RELATIVE = Pattern.compile("now([+-]\\d+)([mhd])");
	private static final String[] DATE_PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX",
		"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
		"MM/dd/yyyy hh:mm:ss a", "yyyy-MM-dd"};

	private final Map<String, List<JsonObject>> collections = new HashMap<>();
	private final JsonObject config;
	private final byte[] secret = new byte[32];
	private final SecureRandom random = new SecureRandom();
	/** jti of every token that is still usable; refreshing or changing the password revokes. */
	private final Map<String, String> liveTokens = new HashMap<>();

	public Store(String seedJson)
	{
		random.nextBytes(secret);
		JsonObject seed = JsonParser.parseString(seedJson).getAsJsonObject();
		config = seed.has("config") ? seed.getAsJsonObject("config") : new JsonObject();
		for (Map.Entry<String, JsonElement> e : seed.entrySet())
		{
			if (!e.getValue().isJsonArray()) continue;
			List<JsonObject> list = new ArrayList<>();
			for (JsonElement item : e.getValue().getAsJsonArray())
				list.add(resolveDates(item.getAsJsonObject()));
			collections.put(e.getKey(), list);
		}
		for (JsonObject user : list("users"))
			if (user.has("password")) setPassword(user, user.remove("password").getAsString());
	}

	/** "now-3d", "now+2h" and "now-30m" in the seed become dates relative to the start. */
	private static JsonObject resolveDates(JsonObject o)
	{
		for (Map.Entry<String, JsonElement> e : o.entrySet())
		{
			JsonElement v = e.getValue();
			if (v.isJsonObject()) resolveDates(v.getAsJsonObject());
			else if (v.isJsonArray())
			{
				for (JsonElement item : v.getAsJsonArray())
					if (item.isJsonObject()) resolveDates(item.getAsJsonObject());
			}
			else if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString())
			{
				Matcher m = RELATIVE.matcher(v.getAsString());
				if (m.matches())
				{
					long unit = m.group(2).equals("m") ? 60_000L : m.group(2).equals("h") ? 3_600_000L : 86_400_000L;
					e.setValue(new JsonPrimitive(iso(new Date(System.currentTimeMillis() + Long.parseLong(m.group(1)) * unit))));
				}
			}
		}
		return o;
	}

	public List<JsonObject> list(String name)
	{
		return collections.computeIfAbsent(name, k -> new ArrayList<>());
	}

	public List<JsonObject> where(String name, Predicate<JsonObject> filter)
	{
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : list(name))
			if (filter.test(o)) out.add(o);
		return out;
	}

	public List<JsonObject> where(String name, String field, String value)
	{
		return where(name, o -> value != null && value.equalsIgnoreCase(str(o, field)));
	}

	public JsonObject find(String name, String field, String value)
	{
		List<JsonObject> found = where(name, field, value);
		return found.isEmpty() ? null : found.get(0);
	}

	public int configInt(String key, int fallback)
	{
		return config.has(key) ? config.get(key).getAsInt() : fallback;
	}

	public JsonObject config(String key)
	{
		return config.getAsJsonObject(key);
	}

	public String configString(String key)
	{
		return config.has(key) ? config.get(key).getAsString() : null;
	}

	// ---- users and tokens ----

	public void setPassword(JsonObject user, String plain)
	{
		user.addProperty("passwordHash", sha256Hex(plain));
		user.addProperty("legacyPasswordHash", sha256Hex(sha1Hex(plain)));
	}

	/** Issues an access and a refresh token, as signed JWTs carrying the user id and expiry. */
	public JsonObject issueTokens(String userId)
	{
		JsonObject tokens = new JsonObject();
		tokens.addProperty("token", jwt(userId, "access", configInt("accessTokenSeconds", 3600)));
		tokens.addProperty("refreshToken", jwt(userId, "refresh", configInt("refreshTokenSeconds", 30 * 86400)));
		return tokens;
	}

	private String jwt(String userId, String type, int seconds)
	{
		String header = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
		while (true)
		{
			// The app decodes the payload with both the plain and the URL-safe Base64 alphabets,
			// so a payload using + / - or _ is drawn again with another jti.
			String jti = UUID.randomUUID().toString();
			JsonObject claims = new JsonObject();
			claims.addProperty("sub", userId);
			claims.addProperty("UserId", userId);
			claims.addProperty("typ", type);
			claims.addProperty("iat", System.currentTimeMillis() / 1000);
			claims.addProperty("exp", System.currentTimeMillis() / 1000 + seconds);
			claims.addProperty("jti", jti);
			String payload = b64(claims.toString().getBytes(StandardCharsets.UTF_8));
			if (payload.matches("[A-Za-z0-9]+"))
			{
				liveTokens.put(jti, userId);
				return header + "." + payload + "." + b64(hmac(header + "." + payload));
			}
		}
	}

	/** Returns the claims of a live, unexpired, well-signed token of the given type, else null. */
	public JsonObject verify(String token, String type)
	{
		if (token == null) return null;
		String[] parts = token.split("\\.");
		if (parts.length != 3 || !b64(hmac(parts[0] + "." + parts[1])).equals(parts[2])) return null;
		JsonObject claims = JsonParser.parseString(new String(Base64.getDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
		if (!type.equals(str(claims, "typ")) || !liveTokens.containsKey(str(claims, "jti"))) return null;
		return claims.get("exp").getAsLong() * 1000 > System.currentTimeMillis() ? claims : null;
	}

	public void revoke(JsonObject claims)
	{
		liveTokens.remove(str(claims, "jti"));
	}

	public void revokeAll(String userId)
	{
		liveTokens.values().removeIf(userId::equals);
	}

	public String newCode()
	{
		return String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
	}

	// ---- helpers ----

	public static String str(JsonObject o, String field)
	{
		JsonElement e = o == null ? null : o.get(field);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	public static boolean bool(JsonObject o, String field)
	{
		JsonElement e = o.get(field);
		return e != null && !e.isJsonNull() && e.getAsBoolean();
	}

	public static double num(JsonObject o, String field)
	{
		JsonElement e = o.get(field);
		return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
	}

	/** Copies only the named fields (those present). */
	public static JsonObject pick(JsonObject o, String... fields)
	{
		JsonObject out = new JsonObject();
		for (String f : fields)
			if (o.has(f)) out.add(f, o.get(f).deepCopy());
		return out;
	}

	public static JsonArray array(List<? extends JsonElement> items)
	{
		JsonArray a = new JsonArray();
		items.forEach(a::add);
		return a;
	}

	public static List<String> strings(JsonObject o, String field)
	{
		List<String> out = new ArrayList<>();
		if (o.has(field) && o.get(field).isJsonArray())
			for (JsonElement e : o.getAsJsonArray(field))
				out.add(e.getAsString());
		return out;
	}

	public static String iso(Date date)
	{
		return format("yyyy-MM-dd'T'HH:mm:ss'Z'", date);
	}

	public static String format(String pattern, Date date)
	{
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(date);
	}

	/** Reads the date forms the app writes; a form without a zone is taken as UTC. */
	public static Date parseDate(String text)
	{
		if (text == null || text.isEmpty()) return null;
		// Fractions beyond milliseconds (the geofence form has six digits) are cut to three.
		text = text.replaceFirst("(\\.\\d{3})\\d+", "$1");
		for (String pattern : DATE_PATTERNS)
		{
			SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			f.setLenient(false);
			try
			{
				return f.parse(text.endsWith("Z") && !pattern.endsWith("X") ? text.substring(0, text.length() - 1) : text);
			}
			catch (ParseException ignored)
			{
			}
		}
		return null;
	}

	public static String sha256Hex(String text)
	{
		return hex(digest("SHA-256", text));
	}

	public static String sha1Hex(String text)
	{
		return hex(digest("SHA-1", text));
	}

	public static byte[] digest(String algorithm, String text)
	{
		try
		{
			return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	private static String b64(byte[] bytes)
	{
		return Base64.getEncoder().withoutPadding().encodeToString(bytes);
	}

	private byte[] hmac(String text)
	{
		try
		{
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secret, "HmacSHA256"));
			return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
