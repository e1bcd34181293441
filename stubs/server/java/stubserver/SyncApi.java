// Stand-in for the app's own REST server: the sync feeds, the user's filters and settings.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import stubserver.StubServer.HttpError;
import stubserver.StubServer.Req;

import static stubserver.Store.array;
import static stubserver.Store.bool;
import static stubserver.Store.num;
import static stubserver.Store.pick;
import static stubserver.Store.str;

final class SyncApi
{
	static final String[] ALERT = {"alertId", "title", "description", "categoryId", "riskId", "countryId", "latitude",
		"longitude", "startDate", "createdDate", "notes", "userId", "link"};
	static final String[] COUNTRY = {"countryId", "countryName", "latitude", "longitude", "riskId", "isoCode",
		"ambulanceNumber", "fireNumber", "policeNumber"};
	private static final String[] ITEM = {"itineraryItemId", "itineraryId", "userId", "itineraryTypeId", "itineraryStatusId",
		"departureDateTime", "departureLocation", "departureLatitude", "departureLongitude", "departureTimeZone",
		"departureTimeZoneName", "departureCountryId", "arrivalDateTime", "arrivalLocation", "arrivalLatitude",
		"arrivalLongitude", "arrivalTimeZone", "arrivalTimeZoneName", "arrivalCountryId", "bookingReference", "flightNumber",
		"ticketNumber", "company", "vehicle", "airlineId", "premiseId", "createdDate", "createdBy", "updatedDate", "updatedBy",
		"fileName", "travellerName"};

	private final Store store;

	SyncApi(StubServer s)
	{
		store = s.store;
		s.on("GET", "/api/sync/appSync", true, this::appSync);
		s.on("GET", "/api/sync/country", true, r -> {
			JsonObject out = new JsonObject();
			out.add("countries", projected("countries", COUNTRY));
			return out;
		});
		s.on("GET", "/api/internal/selectCountryFilters", true, this::countryFilters);
		s.on("GET", "/api/internal/selectAlertFilters", true, this::alertFilters);
		s.on("GET", "/api/internal/v2/selectAlertFilters", true, this::alertFilters);
		s.on("PUT", "/api/internal/updateUserAlerts", true, this::updateAlertFilters);
		s.on("PUT", "/api/internal/updateUserCountries", true, r -> setFilter(r, scope(r), "countries"));
		s.on("GET", "/api/internal/selectUserLocationTypeFilters", true, r ->
			filterPayload(projected("userLocationTypes", "userLocationTypeId", "userLocationTypeName", "isDeleted"),
				filter(r.user, "map", "locationTypes")));
		s.on("PUT", "/api/internal/updateUserUserLocationTypes", true, r -> setFilter(r, "map", "locationTypes"));
		s.on("GET", "/api/internal/selectVesselFilters", true, r ->
			filterPayload(projected("vessels", "vesselId", "vesselName", "imoNumber", "colourId"), filter(r.user, "map", "vessels")));
		s.on("PUT", "/api/internal/updateUserVessels", true, r -> setFilter(r, "map", "vessels"));
		s.on("PUT", "/api/internal/updateUserPremises", true, r -> setFilter(r, "map", "premiseGroups"));
		s.on("GET", "/api/internal/premises", true, this::premises);
		s.on("GET", "/api/internal/premise-groups", true, this::premiseGroups);
		s.on("GET", "/api/internal/phone-number-types", true, r -> projected("phoneNumberTypes", "phoneNumberTypeId", "typeName"));
		s.on("GET", "/api/internal/email-types", true, r -> projected("emailTypes", "emailTypeId", "emailTypeName"));
		s.on("GET", "/api/contacts/contacts", true, this::contacts);
		s.on("GET", "/api/settings/mapSettings", true, r -> pick(settings(r.user), "alertSinceTimeHours", "showAllFutureItinerary"));
		s.on("GET", "/api/userSettings/itinerarySettings", true, r -> pick(settings(r.user), "nDaysFuture", "nDaysPast"));
		s.on("GET", "/api/settings/notificationSettings", true, this::notificationSettings);
		s.on("PUT", "/api/userSettings/alertSinceTimeHours", true, r -> setting(r, "alertSinceTimeHours", "alertSinceTimeHours"));
		s.on("PUT", "/api/userSettings/nDaysPastItinerary", true, r -> setting(r, "nDaysPastItinerary", "nDaysPast"));
		s.on("PUT", "/api/userSettings/nDaysFutureItinerary", true, r -> setting(r, "nDaysFutureItinerary", "nDaysFuture"));
		s.on("PUT", "/api/userSettings/showAllFutureItinerary", true, r -> setting(r, "showAllFutureItinerary", "showAllFutureItinerary"));
		s.on("PUT", "/api/userSettings/notificationRadius", true, r -> setting(r, "notificationRadius", "notificationRadius"));
		s.on("PUT", "/api/userSettings/userNotificationType", true, this::notificationType);
		s.on("GET", "/api/sync/itineraryItems", true, this::itinerary);
	}

	// ---- the full sync ----

	private Object appSync(Req r)
	{
		JsonObject user = r.user;
		JsonObject customer = customer(user);
		JsonObject subscription = customer.getAsJsonObject("subscription");

		JsonObject syncUser = new JsonObject();
		syncUser.add("user", AuthApi.userJson(user));
		syncUser.add("customer", AuthApi.customerJson(customer));
		JsonObject group = store.find("userGroups", "userGroupId", str(user, "userGroupId")).deepCopy();
		group.addProperty("userCount", store.where("users", "userGroupId", str(group, "userGroupId")).size());
		syncUser.add("userGroup", group);
		syncUser.add("role", store.find("roles", "roleId", str(user, "roleId")).deepCopy());
		syncUser.add("subscriptionItem", subscription.deepCopy());
		syncUser.add("customButtons", customer.get("customButtons").deepCopy());

		List<JsonObject> alerts = bool(subscription, "alerts") ? visibleAlerts(user) : new ArrayList<>();
		List<String> alertIds = alerts.stream().map(a -> str(a, "alertId")).collect(Collectors.toList());
		JsonObject syncAlerts = new JsonObject();
		syncAlerts.add("alerts", array(alerts.stream().map(a -> pick(a, ALERT)).collect(Collectors.toList())));
		syncAlerts.add("medias", array(store.where("media", m -> alertIds.contains(str(m, "alertId"))).stream()
			.map(m -> pick(m, "mediaId", "mediaName", "mimeType", "alertId")).collect(Collectors.toList())));

		JsonObject syncLocations = new JsonObject();
		syncLocations.add("userLocationTypes", projected("userLocationTypes", "userLocationTypeId", "userLocationTypeName", "isDeleted"));
		syncLocations.add("userLocations", userLocations(user));

		JsonObject syncVessels = new JsonObject();
		List<String> vessels = filter(user, "map", "vessels");
		syncVessels.add("vesselDatas", array(bool(subscription, "vessels")
			? store.where("vessels", v -> vessels.contains(str(v, "vesselId"))) : new ArrayList<>()));

		JsonObject out = new JsonObject();
		out.add("syncUser", syncUser);
		out.add("syncAlerts", syncAlerts);
		out.add("syncUserLocations", syncLocations);
		out.add("syncVesselDatas", syncVessels);
		return out;
	}

	/** The customer's and the global alerts within the user's time window and map filters. */
	private List<JsonObject> visibleAlerts(JsonObject user)
	{
		long since = since(user);
		List<String> categories = filter(user, "map", "categories");
		List<String> risks = filter(user, "map", "risks");
		List<String> countries = filter(user, "map", "countries");
		List<JsonObject> alerts = store.where("alerts", a ->
			(str(a, "customerId") == null || str(a, "customerId").equals(str(user, "customerId")))
				&& Store.parseDate(str(a, "startDate")).getTime() >= since
				&& categories.contains(str(a, "categoryId")) && risks.contains(str(a, "riskId"))
				&& (str(a, "countryId") == null || countries.contains(str(a, "countryId"))));
		alerts.sort(Comparator.comparing((JsonObject a) -> Store.parseDate(str(a, "startDate"))).reversed());
		return alerts;
	}

	private long since(JsonObject user)
	{
		double hours = num(settings(user), "alertSinceTimeHours");
		return hours <= 0 ? 0 : System.currentTimeMillis() - (long) (hours * 3_600_000L);
	}

	/** Check-ins, calls, SOS and tracking marks of the customer's users, by the chosen types. */
	private JsonArray userLocations(JsonObject user)
	{
		long since = since(user);
		List<String> types = filter(user, "map", "locationTypes");
		JsonArray out = new JsonArray();
		for (JsonObject l : store.list("userLocations"))
		{
			JsonObject owner = store.find("users", "userId", str(l, "userId"));
			if (owner == null || !str(owner, "customerId").equals(str(user, "customerId"))) continue;
			if (!types.contains(str(l, "userLocationTypeId")) || Store.parseDate(str(l, "dateTimeStamp")).getTime() < since) continue;
			JsonObject o = pick(l, "userLocationTypeId", "dateTimeStamp", "latitude", "longitude", "countryId");
			o.addProperty("userFullName", str(owner, "firstname") + " " + str(owner, "surname"));
			out.add(o);
		}
		return out;
	}

	// ---- filters ----

	/**
	 * The ids the user has chosen for one filter ("map" or "notification" scope); until the user
	 * chooses, every item is chosen.
	 */
	List<String> filter(JsonObject user, String scope, String key)
	{
		if (!user.has("filters")) user.add("filters", new JsonObject());
		JsonObject filters = user.getAsJsonObject("filters");
		if (!filters.has(scope)) filters.add(scope, new JsonObject());
		JsonObject s = filters.getAsJsonObject(scope);
		if (!s.has(key)) s.add(key, array(allIds(key).stream().map(JsonPrimitive::new).collect(Collectors.toList())));
		return Store.strings(s, key);
	}

	private List<String> allIds(String key)
	{
		switch (key)
		{
			case "categories": return ids("categories", "categoryId");
			case "risks": return ids("risks", "riskId");
			case "countries": return ids("countries", "countryId");
			case "locationTypes": return ids("userLocationTypes", "userLocationTypeId");
			case "vessels": return ids("vessels", "vesselId");
			case "premiseGroups": return ids("premiseGroups", "premiseGroupId");
			default: throw new IllegalArgumentException(key);
		}
	}

	private List<String> ids(String collection, String field)
	{
		return store.list(collection).stream().map(o -> str(o, field)).collect(Collectors.toList());
	}

	private static String scope(Req r)
	{
		return Boolean.parseBoolean(r.q("notification")) ? "notification" : "map";
	}

	/** The body is a JSON array of ids (an empty string means none). */
	private Object setFilter(Req r, String scope, String key)
	{
		JsonElement body = r.json();
		if (!body.isJsonArray()) throw new HttpError(400, "Expected an array");
		store(r.user, scope, key, body.getAsJsonArray());
		return null;
	}

	private void store(JsonObject user, String scope, String key, JsonArray ids)
	{
		filter(user, scope, key);
		JsonArray clean = new JsonArray();
		for (JsonElement e : ids)
			if (!e.isJsonNull() && !e.getAsString().isEmpty()) clean.add(e.getAsString().toLowerCase());
		user.getAsJsonObject("filters").getAsJsonObject(scope).add(key, clean);
	}

	/** Body {"m_Item1": [category ids], "m_Item2": [risk ids]}; an absent list is left as it is. */
	private Object updateAlertFilters(Req r)
	{
		JsonObject body = r.json().getAsJsonObject();
		if (body.has("m_Item1") && body.get("m_Item1").isJsonArray()) store(r.user, scope(r), "categories", body.getAsJsonArray("m_Item1"));
		if (body.has("m_Item2") && body.get("m_Item2").isJsonArray()) store(r.user, scope(r), "risks", body.getAsJsonArray("m_Item2"));
		return null;
	}

	private static JsonObject filterPayload(JsonArray items, List<String> chosen)
	{
		JsonObject o = new JsonObject();
		o.add("items", items);
		o.add("userItems", array(chosen.stream().map(JsonPrimitive::new).collect(Collectors.toList())));
		return o;
	}

	private Object countryFilters(Req r)
	{
		JsonObject out = new JsonObject();
		out.add("filters", filterPayload(projected("countries", COUNTRY), filter(r.user, scope(r), "countries")));
		out.add("risks", risks());
		out.add("colours", Store.GSON.toJsonTree(store.list("colours")));
		return out;
	}

	private Object alertFilters(Req r)
	{
		JsonObject out = new JsonObject();
		out.add("categoryFilters", filterPayload(projected("categories", "categoryId", "categoryName", "categoryTypeId", "iconId",
			"categoryDescription"), filter(r.user, scope(r), "categories")));
		out.add("riskFilters", filterPayload(risks(), filter(r.user, scope(r), "risks")));
		out.add("colours", Store.GSON.toJsonTree(store.list("colours")));
		return out;
	}

	private JsonArray risks()
	{
		return projected("risks", "riskId", "riskName", "colourId");
	}

	JsonArray projected(String collection, String... fields)
	{
		return array(store.list(collection).stream().map(o -> pick(o, fields)).collect(Collectors.toList()));
	}

	// ---- premises, contacts ----

	private Object premises(Req r)
	{
		JsonArray out = new JsonArray();
		for (JsonObject p : store.where("premises", "customerId", str(r.user, "customerId")))
		{
			JsonObject o = pick(p, "premiseId", "premiseName", "latitude", "longitude", "premiseGroupId", "premiseDescription",
				"customerId", "riskId", "alertRadius", "noOfStaff", "countryId", "contacts", "links");
			o.add("basedUsers", array(store.where("users", "premiseId", str(p, "premiseId")).stream().map(u -> {
				JsonObject b = pick(u, "userId", "customerId", "firstname", "surname", "email");
				b.addProperty("premiseId", str(p, "premiseId"));
				b.addProperty("phone", str(u, "mobileNo"));
				return b;
			}).collect(Collectors.toList())));
			o.add("attachments", array(store.where("media", "premiseId", str(p, "premiseId")).stream()
				.map(m -> pick(m, "mediaId", "mediaName", "mimeType")).collect(Collectors.toList())));
			out.add(o);
		}
		return out;
	}

	/** Enabled groups of the given customer, or of every customer when none is named. */
	private Object premiseGroups(Req r)
	{
		String customerId = r.q("customerId");
		boolean enabledOnly = Boolean.parseBoolean(r.q("enabled"));
		return array(store.where("premiseGroups", g -> (customerId == null || customerId.equalsIgnoreCase(str(g, "customerId")))
			&& (!enabledOnly || bool(g, "enabled"))).stream()
			.map(g -> pick(g, "premiseGroupId", "premiseGroupName", "iconId")).collect(Collectors.toList()));
	}

	private Object contacts(Req r)
	{
		return array(store.where("contacts", "customerId", str(r.user, "customerId")).stream()
			.map(c -> pick(c, "contactId", "contactName", "contactDescription", "phoneNumbers", "emails")).collect(Collectors.toList()));
	}

	// ---- settings ----

	JsonObject settings(JsonObject user)
	{
		if (!user.has("settings")) user.add("settings", new JsonObject());
		JsonObject s = user.getAsJsonObject("settings");
		store.config("defaultSettings").entrySet().forEach(e -> {
			if (!s.has(e.getKey())) s.add(e.getKey(), e.getValue().deepCopy());
		});
		return s;
	}

	private Object setting(Req r, String param, String key)
	{
		String value = r.need(param);
		if (key.equals("showAllFutureItinerary")) settings(r.user).addProperty(key, Boolean.parseBoolean(value));
		else
		{
			try
			{
				settings(r.user).addProperty(key, Integer.parseInt(value));
			}
			catch (NumberFormatException e)
			{
				throw new HttpError(400, "Invalid " + param);
			}
		}
		return null;
	}

	private static final String PUSH_AND_EMAIL = "05653355-F5E7-40A1-BB4D-33470F3FD2EB";
	private static final String PUSH_ONLY = "16CE85F7-4A9D-4AEE-AFCC-F9FE04AE05D1";
	private static final String EMAIL_ONLY = "371E35F2-0A62-42A2-A37D-6F4E64C79704";

	private Object notificationType(Req r)
	{
		boolean push = Boolean.parseBoolean(r.need("push"));
		boolean email = Boolean.parseBoolean(r.need("email"));
		String type = push && email ? PUSH_AND_EMAIL : push ? PUSH_ONLY : email ? EMAIL_ONLY : null;
		settings(r.user).add("userNotificationTypeId", type == null ? JsonNull.INSTANCE : new JsonPrimitive(type));
		return null;
	}

	private Object notificationSettings(Req r)
	{
		JsonObject out = pick(settings(r.user), "notificationRadius", "userNotificationTypeId");
		out.add("categoriesCount", count("categories", filter(r.user, "notification", "categories")));
		out.add("risksCount", count("risks", filter(r.user, "notification", "risks")));
		out.add("countriesCount", count("countries", filter(r.user, "notification", "countries")));
		return out;
	}

	private JsonObject count(String collection, List<String> chosen)
	{
		JsonObject o = new JsonObject();
		o.addProperty("itemsCount", store.list(collection).size());
		o.addProperty("userItemsCount", chosen.size());
		return o;
	}

	// ---- itinerary ----

	/**
	 * The user's items and hotel stays that overlap the window the settings give: from nDaysPast
	 * days ago to nDaysFuture days ahead, or to any date when showAllFutureItinerary is set. The
	 * status is worked out from the dates.
	 */
	private Object itinerary(Req r)
	{
		JsonObject s = settings(r.user);
		long now = System.currentTimeMillis();
		long from = now - (long) num(s, "nDaysPast") * 86_400_000L;
		long to = bool(s, "showAllFutureItinerary") ? Long.MAX_VALUE : now + (long) num(s, "nDaysFuture") * 86_400_000L;
		Function<JsonObject, Boolean> inWindow = o -> {
			Date start = Store.parseDate(str(o, o.has("departureDateTime") ? "departureDateTime" : "startDateTime"));
			Date end = Store.parseDate(str(o, o.has("arrivalDateTime") ? "arrivalDateTime" : "endDateTime"));
			return end.getTime() >= from && start.getTime() <= to;
		};
		List<JsonObject> items = store.where("itineraryItems", o -> r.userId().equalsIgnoreCase(str(o, "userId")) && inWindow.apply(o));
		items.sort(Comparator.comparing((JsonObject o) -> str(o, "itineraryId")).thenComparing(o -> Store.parseDate(str(o, "departureDateTime"))));
		JsonArray itemsOut = new JsonArray();
		for (JsonObject item : items)
		{
			JsonObject o = pick(item, ITEM);
			long dep = Store.parseDate(str(item, "departureDateTime")).getTime();
			long arr = Store.parseDate(str(item, "arrivalDateTime")).getTime();
			o.addProperty("itineraryStatusId", str(store.find("itineraryStatuses", "itineraryStatusName",
				now < dep ? "Scheduled" : now <= arr ? "Active" : "Finished"), "itineraryStatusId"));
			itemsOut.add(o);
		}
		JsonObject out = new JsonObject();
		out.add("itineraryStatuses", projected("itineraryStatuses", "itineraryStatusId", "itineraryStatusName"));
		out.add("itineraryTypes", projected("itineraryTypes", "itineraryTypeId", "itineraryTypeName"));
		out.add("itineraryItems", itemsOut);
		out.add("hotelBookings", array(store.where("hotelBookings", o -> r.userId().equalsIgnoreCase(str(o, "userId")) && inWindow.apply(o))));
		return out;
	}

	private JsonObject customer(JsonObject user)
	{
		return store.find("customers", "customerId", str(user, "customerId"));
	}
}
