// Stand-in for the app's own REST server: sign-in, tokens, registration and the user's account.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import stubserver.StubServer.HttpError;
import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

import static stubserver.Store.pick;
import static stubserver.Store.str;

final class AuthApi
{
	private final Store store;

	AuthApi(StubServer s)
	{
		store = s.store;
		s.on("GET", "/beta/api/session/metadata", false, this::metadata);
		s.on("POST", "/api/user/login", false, r -> login(r.json().getAsJsonObject()));
		s.on("GET", "/api/user/login/refresh", false, this::refresh);
		s.on("GET", "/api/sync/user", true, r -> session(r.user, false));
		s.on("POST", "/api/session/otp", false, this::sendOtp);
		s.on("PUT", "/api/users/registrations", false, this::register);
		s.on("POST", "/api/link/password-email", false, this::passwordEmail);
		s.on("POST", "/api/user/changePassword", true, this::changePassword);
		s.on("POST", "/api/user/acceptTermsAndConditions", true, r -> {
			r.user.addProperty("termsAndConditionsAccepted", true);
			return null;
		});
		s.on("POST", "/api/user/update", true, this::updateUser);
		s.on("GET", "/api/user/selectAdditionalUserDetails", true, r -> additionalDetails(r.user));
		s.on("POST", "/api/userPhoneNumber/insert", true, r -> insertDetail(r, "phoneNumbers"));
		s.on("POST", "/api/userEmail/insert", true, r -> insertDetail(r, "emails"));
		s.on("PUT", "/api/userPhoneNumber/active", true, r -> detail(r, "phoneNumbers", "userPhoneNumberId", false));
		s.on("PUT", "/api/userEmail/active", true, r -> detail(r, "emails", "userEmailId", false));
		s.on("DELETE", "/api/userPhoneNumber/delete", true, r -> detail(r, "phoneNumbers", "userPhoneNumberId", true));
		s.on("DELETE", "/api/userEmail/delete", true, r -> detail(r, "emails", "userEmailId", true));
		s.on("PUT", "/api/deviceToken/sync", true, this::syncDeviceToken);
		s.on("GET", "/api/deviceToken/select", true, r -> Store.array(store.where("deviceTokens", o ->
			r.userId().equals(str(o, "userId")) && r.need("platformName").equalsIgnoreCase(str(o, "platformName"))).stream()
			.map(o -> (JsonElement) new JsonPrimitive(str(o, "token"))).collect(Collectors.toList())));
		s.on("POST", "/api/auditLog/insertByName", true, r -> add("auditLog", r.query));
		s.on("POST", "/api/issue/send", true, r -> {
			Map<String, String> issue = new HashMap<>(r.query);
			issue.put("userId", r.userId());
			issue.put("message", r.jsonString());
			return add("issues", issue);
		});
		s.on("POST", "/api/appDomain/change", true, this::appDomainChange);
		s.on("GET", "/api/webinar/token", true, r -> new JsonPrimitive("https://" + r.host + "/webinar?token=" + UUID.randomUUID()));
		s.on("GET", "/webinar", false, r -> Resp.html("<html><body><h1>Webinar</h1><p>Introduction to the app.</p></body></html>"));
		s.on("GET", "/login", false, r -> ssoForm(null, null));
		// This route serves a plain HTML username and password form. Unlike a SAML identity
		// provider, it reads no SAML request and issues no signed assertion, so the app's callback
		// gets its tokens straight from this form's post.
		s.on("GET", "/sso/saml/login", false, r -> ssoForm(r.q("issuer"), null));
		s.on("POST", "/login", false, this::ssoLogin);
	}

	// ---- sign-in ----

	private Object metadata(Req r)
	{
		JsonObject user = store.find("users", "username", r.need("username"));
		JsonObject sso = new JsonObject();
		sso.addProperty("enabled", user != null && user.has("ssoIssuer"));
		sso.addProperty("issuer", user != null && user.has("ssoIssuer") ? str(user, "ssoIssuer") : "");
		JsonObject out = new JsonObject();
		out.add("sso", sso);
		out.addProperty("registration", user == null ? "Unknown" : str(user, "registration"));
		return out;
	}

	/** Wrong or unknown credentials and unfinished registrations get 400, as the app checks. */
	private Object login(JsonObject body)
	{
		JsonObject user = store.find("users", "username", str(body, "username"));
		if (user == null || !"Completed".equals(str(user, "registration"))) throw new HttpError(400, "Invalid username or password");
		boolean ok = str(user, "passwordHash").equals(str(body, "password"))
			|| (str(user, "legacyPasswordHash") != null && str(user, "legacyPasswordHash").equals(str(body, "legacyPassword256")));
		if (!ok) throw new HttpError(400, "Invalid username or password");
		return session(user, true);
	}

	/** The payload of user/login and sync/user: user, customer, subscription and menu. */
	private JsonObject session(JsonObject user, boolean withTokens)
	{
		JsonObject customer = store.find("customers", "customerId", str(user, "customerId"));
		JsonObject out = new JsonObject();
		out.add("user", userJson(user));
		out.add("customer", customerJson(customer));
		out.add("subscriptionItem", customer.get("subscription").deepCopy());
		out.add("customButtons", customer.get("customButtons").deepCopy());
		if (withTokens) out.add("accessToken", store.issueTokens(str(user, "userId")));
		return out;
	}

	static JsonObject userJson(JsonObject user)
	{
		return pick(user, "userId", "username", "firstname", "surname", "customerId", "userGroupId", "roleId",
			"subscriptionLevelId", "email", "mobileNo", "profilePicId", "termsAndConditionsAccepted", "homeCountryId");
	}

	static JsonObject customerJson(JsonObject customer)
	{
		return pick(customer, "customerId", "customerName", "logoId", "primaryColour", "secondaryColour", "phoneNumber", "medicalNumber");
	}

	/** The refresh token comes as the bearer; it is spent and a new pair is issued. */
	private Object refresh(Req r)
	{
		JsonObject claims = store.verify(r.bearer(), "refresh");
		if (claims == null) throw new HttpError(401, "Invalid refresh token");
		store.revoke(claims);
		return store.issueTokens(str(claims, "sub"));
	}

	private Object ssoForm(String issuer, String error)
	{
		return Resp.html("<html><body><form method='post' action='/login'>"
			+ (error == null ? "" : "<p>" + error + "</p>")
			+ "<input type='hidden' name='issuer' value='" + (issuer == null ? "" : issuer) + "'>"
			+ "<input name='username'><input name='password' type='password'><button>Sign in</button></form></body></html>");
	}

	/** The identity provider's form: a match sends the browser to the app's callback with tokens. */
	private Object ssoLogin(Req r)
	{
		Map<String, String> form = new HashMap<>();
		StubServer.parseForm(r.text().replace('+', ' '), form);
		JsonObject user = store.find("users", "username", form.get("username"));
		if (user == null || !user.has("ssoIssuer") || !Store.sha256Hex(String.valueOf(form.get("password"))).equals(str(user, "passwordHash")))
			return Resp.redirect("solacesecure://session?error=invalid_credentials");
		JsonObject t = store.issueTokens(str(user, "userId"));
		return Resp.redirect("solacesecure://session?accessToken=" + str(t, "token") + "&refreshToken=" + str(t, "refreshToken"));
	}

	// ---- registration and password ----

	/** Sends (into the outbox) a one-time code for a user whose registration is pending. */
	private Object sendOtp(Req r)
	{
		JsonObject body = r.json().getAsJsonObject();
		JsonObject user = store.find("users", "username", str(body, "username"));
		if (user == null || !"Pending".equals(str(user, "registration"))) throw new HttpError(400, "No pending registration");
		String code = store.newCode();
		user.addProperty("otp", code);
		user.addProperty("otpExpires", System.currentTimeMillis() + store.configInt("otpSeconds", 600) * 1000L);
		mail(str(body, "email"), "Your registration code", code);
		return body;
	}

	/** A wrong or expired code gets 401, which the app shows as a wrong code. */
	private Object register(Req r)
	{
		JsonObject body = r.json().getAsJsonObject();
		JsonObject user = store.find("users", "username", str(body, "username"));
		if (user == null || !"Pending".equals(str(user, "registration"))) throw new HttpError(400, "No pending registration");
		if (!str(body, "otp").equals(str(user, "otp")) || user.get("otpExpires").getAsLong() < System.currentTimeMillis())
			throw new HttpError(401, "Invalid code");
		user.addProperty("firstname", str(body, "firstname"));
		user.addProperty("surname", str(body, "surname"));
		user.addProperty("email", str(body, "email"));
		user.addProperty("mobileNo", str(body, "phone"));
		store.setPassword(user, str(body, "password"));
		user.addProperty("registration", "Completed");
		user.remove("otp");
		body.remove("password");
		return body;
	}

	/** An address that belongs to no user gets 400, which the app shows as a bad address. */
	private Object passwordEmail(Req r)
	{
		String name = r.need("username");
		JsonObject user = store.find("users", "username", name);
		if (user == null) user = store.find("users", "email", name);
		if (user == null) throw new HttpError(400, "Unknown user");
		mail(str(user, "email"), "Reset your password", "https://" + r.host + "/resetPassword?code=" + store.newCode());
		return null;
	}

	/** A wrong old password gets 400. */
	private Object changePassword(Req r)
	{
		JsonObject body = r.json().getAsJsonObject();
		if (!str(r.user, "passwordHash").equals(str(body, "oldPassword"))) throw new HttpError(400, "Old password incorrect");
		r.user.addProperty("passwordHash", str(body, "newPassword"));
		r.user.remove("legacyPasswordHash");
		return null;
	}

	private void mail(String to, String subject, String text)
	{
		JsonObject m = new JsonObject();
		m.addProperty("to", to);
		m.addProperty("subject", subject);
		m.addProperty("text", text);
		store.list("outbox").add(m);
	}

	// ---- account ----

	private Object updateUser(Req r)
	{
		JsonObject body = r.json().getAsJsonObject();
		r.user.addProperty("firstname", str(body, "firstNames"));
		r.user.addProperty("surname", str(body, "surname"));
		r.user.addProperty("email", str(body, "email"));
		r.user.addProperty("mobileNo", str(body, "phone"));
		if (str(body, "homeCountryId") != null) r.user.addProperty("homeCountryId", str(body, "homeCountryId"));
		return userJson(r.user);
	}

	private Object additionalDetails(JsonObject user)
	{
		JsonObject out = new JsonObject();
		out.add("phoneNumbers", list(user, "phoneNumbers"));
		out.add("emails", list(user, "emails"));
		return out;
	}

	private static JsonArray list(JsonObject user, String key)
	{
		if (!user.has(key)) user.add(key, new JsonArray());
		return user.getAsJsonArray(key);
	}

	/** The body is the number or address as a JSON string; the type comes in the query. */
	private Object insertDetail(Req r, String key)
	{
		boolean phone = key.equals("phoneNumbers");
		String typeId = r.need(phone ? "phoneNumberTypeId" : "emailTypeId");
		JsonObject type = store.find(phone ? "phoneNumberTypes" : "emailTypes", phone ? "phoneNumberTypeId" : "emailTypeId", typeId);
		if (type == null) throw new HttpError(400, "Unknown type");
		JsonObject item = new JsonObject();
		item.addProperty(phone ? "userPhoneNumberId" : "userEmailId", UUID.randomUUID().toString());
		item.addProperty(phone ? "phoneNumber" : "email", r.jsonString());
		item.addProperty(phone ? "phoneNumberTypeId" : "emailTypeId", typeId);
		item.addProperty(phone ? "phoneNumberType" : "emailType", str(type, phone ? "typeName" : "emailTypeName"));
		item.addProperty("isActive", true);
		list(r.user, key).add(item);
		return item;
	}

	private Object detail(Req r, String key, String idField, boolean delete)
	{
		JsonArray items = list(r.user, key);
		for (int i = 0; i < items.size(); i++)
		{
			JsonObject item = items.get(i).getAsJsonObject();
			if (!r.need(idField).equalsIgnoreCase(str(item, idField))) continue;
			if (delete) items.remove(i);
			else item.addProperty("isActive", Boolean.parseBoolean(r.need("isActive")));
			return null;
		}
		throw new HttpError(404, "No such " + idField);
	}

	private Object syncDeviceToken(Req r)
	{
		String token = r.need("newToken");
		store.list("deviceTokens").removeIf(o -> token.equals(str(o, "token")));
		JsonObject o = new JsonObject();
		o.addProperty("userId", r.userId());
		o.addProperty("token", token);
		o.addProperty("platformName", r.need("platformName"));
		store.list("deviceTokens").add(o);
		return null;
	}

	/** The passcode arrives salted and hashed (SHA-256, Base64) as a JSON string. */
	private Object appDomainChange(Req r)
	{
		byte[] expected = Store.digest("SHA-256", store.configString("appDomainPasscode") + "SALT_PLACEHOLDER");
		if (!Base64.getEncoder().encodeToString(expected).equals(r.jsonString().trim())) throw new HttpError(400, "Invalid code");
		return null;
	}

	private Object add(String collection, Map<String, String> fields)
	{
		JsonObject o = new JsonObject();
		fields.forEach(o::addProperty);
		o.addProperty("date", Store.iso(new Date()));
		store.list(collection).add(o);
		return null;
	}
}
