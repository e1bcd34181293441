// Stand-in for the app's own REST server: geofences, their locations, users and events.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Function;

import stubserver.StubServer.HttpError;
import stubserver.StubServer.Req;

import static stubserver.Store.bool;
import static stubserver.Store.num;
import static stubserver.Store.pick;
import static stubserver.Store.str;

final class GeofenceApi
{
	private static final String[] FENCE = {"id", "name", "notifyOnEntry", "notifyOnExit", "isActive", "notifyAdmin", "notifyUser",
		"userNotificationText", "adminNotificationText", "isAllUsers"};
	private static final String[] LOCATION = {"id", "radius", "name", "placeName", "latitude", "longitude", "isActive", "geofenceId"};

	private final Store store;

	GeofenceApi(StubServer s)
	{
		store = s.store;
		s.on("GET", "/api/geofences", true, this::geofences);
		s.on("POST,PUT", "/api/geofence", true, this::saveGeofence);
		s.on("DELETE", "/api/geofence", true, r -> {
			fence(r, r.need("id")).addProperty("isArchived", true);
			return null;
		});
		s.on("GET", "/api/geofence/locations", true, this::locations);
		s.on("POST,PUT", "/api/geofence/locations", true, this::saveLocations);
		s.on("DELETE", "/api/geofence/locations", true, r -> {
			JsonObject l = store.find("geofenceLocations", "id", r.need("id"));
			if (l == null) throw new HttpError(404, "No such location");
			fence(r, str(l, "geofenceId"));
			l.addProperty("isArchived", true); // kept, as a deleted geofence is, so its events still name it
			return null;
		});
		s.on("GET", "/api/geofence/users", true, this::users);
		s.on("POST", "/api/geofence/users", true, this::addUsers);
		s.on("DELETE", "/api/geofence/users", true, this::removeUser);
		s.on("GET", "/api/geofence/events", true, this::events);
		s.on("GET", "/api/geofence/event", true, r -> {
			JsonObject e = store.find("geofenceEvents", "id", r.need("Id"));
			if (e == null) throw new HttpError(404, "No such event");
			fence(r, str(e, "geofenceId"));
			return eventJson(e);
		});
		s.on("POST", "/api/geofence/events", true, this::addEvent);
		s.on("GET", "/api/sync/geofences/locations", true, this::zones);
	}

	/** Dates in this API are UTC with six fraction digits and no zone, as the app parses them. */
	private static String date(String iso)
	{
		return Store.format("yyyy-MM-dd'T'HH:mm:ss.SSS'000'", Store.parseDate(iso));
	}

	/** One of the user's customer's geofences, else 404. */
	private JsonObject fence(Req r, String id)
	{
		JsonObject f = store.find("geofences", "id", id);
		if (f == null || !str(f, "customerId").equals(str(r.user, "customerId"))) throw new HttpError(404, "No such geofence");
		return f;
	}

	/**
	 * A page of at most "limit" items; "after"/"before" are the id cursors of the neighbouring
	 * pages, present only when there is such a page.
	 */
	private static JsonObject page(List<JsonObject> items, Req r, String afterParam, String beforeParam, Function<JsonObject, JsonObject> view)
	{
		int limit = r.q("limit") == null ? 10 : Integer.parseInt(r.q("limit"));
		int start = 0;
		if (r.q(afterParam) != null) start = indexOf(items, r.q(afterParam)) + 1;
		else if (r.q(beforeParam) != null) start = Math.max(0, indexOf(items, r.q(beforeParam)) - limit);
		int end = Math.min(items.size(), start + limit);
		JsonArray data = new JsonArray();
		for (JsonObject o : items.subList(start, end))
			data.add(view.apply(o));
		JsonObject cursors = new JsonObject();
		if (end < items.size()) cursors.addProperty("after", str(items.get(end - 1), "id"));
		if (start > 0) cursors.addProperty("before", str(items.get(start), "id"));
		JsonObject paging = new JsonObject();
		paging.add("cursors", cursors);
		JsonObject out = new JsonObject();
		out.add("data", data);
		out.add("paging", paging);
		return out;
	}

	private static int indexOf(List<JsonObject> items, String id)
	{
		for (int i = 0; i < items.size(); i++)
			if (id.equalsIgnoreCase(str(items.get(i), "id"))) return i;
		throw new HttpError(400, "Unknown cursor");
	}

	/** "name=abc*" searches by name prefix; "Id=" fetches one. */
	private static boolean nameMatches(String pattern, String name)
	{
		if (pattern == null) return true;
		String p = pattern.toLowerCase(Locale.ROOT);
		String n = String.valueOf(name).toLowerCase(Locale.ROOT);
		return p.endsWith("*") ? n.startsWith(p.substring(0, p.length() - 1)) : n.equals(p);
	}

	// ---- geofences ----

	private Object geofences(Req r)
	{
		String id = r.q("Id");
		String archived = r.q("isArchived");
		List<JsonObject> list = store.where("geofences", f -> str(f, "customerId").equals(str(r.user, "customerId"))
			&& (id == null || id.equalsIgnoreCase(str(f, "id")))
			&& (archived == null || Boolean.parseBoolean(archived) == bool(f, "isArchived"))
			&& nameMatches(r.q("name"), str(f, "name")));
		list.sort(Comparator.comparing((JsonObject f) -> str(f, "dateCreated")).reversed());
		return page(list, r, "after", "before", this::fenceJson);
	}

	private JsonObject fenceJson(JsonObject f)
	{
		JsonObject o = pick(f, FENCE);
		o.addProperty("dateCreated", date(str(f, "dateCreated")));
		o.addProperty("locationsCount", liveLocations(str(f, "id")).size());
		o.addProperty("usersCount", store.where("geofenceUsers", "geofenceId", str(f, "id")).size());
		return o;
	}

	/** POST creates (keeping the id the app chose), PUT updates an existing one. */
	private Object saveGeofence(Req r)
	{
		JsonObject body = r.json().getAsJsonObject();
		if (str(body, "name") == null || str(body, "name").trim().isEmpty()) throw new HttpError(400, "Missing name");
		JsonObject f;
		if (r.method.equals("POST"))
		{
			String id = str(body, "id") != null ? str(body, "id") : UUID.randomUUID().toString();
			if (store.find("geofences", "id", id) != null) throw new HttpError(409, "Geofence exists");
			f = new JsonObject();
			f.addProperty("id", id);
			f.addProperty("customerId", str(r.user, "customerId"));
			f.addProperty("dateCreated", Store.iso(new Date()));
			f.addProperty("isArchived", false);
			store.list("geofences").add(f);
		}
		else f = fence(r, str(body, "id"));
		for (String field : FENCE)
			if (!field.equals("id") && body.has(field)) f.add(field, body.get(field).deepCopy());
		return fenceJson(f);
	}

	// ---- locations ----

	private Object locations(Req r)
	{
		String geofenceId = r.need("geofenceId");
		fence(r, geofenceId);
		return page(liveLocations(geofenceId), r, "after", "before", l -> pick(l, LOCATION));
	}

	/** A geofence's locations, less those deleted (archived). */
	private List<JsonObject> liveLocations(String geofenceId)
	{
		List<JsonObject> list = store.where("geofenceLocations", "geofenceId", geofenceId);
		list.removeIf(l -> bool(l, "isArchived"));
		return list;
	}

	private Object saveLocations(Req r)
	{
		JsonArray saved = new JsonArray();
		for (JsonElement e : r.json().getAsJsonArray())
		{
			JsonObject body = e.getAsJsonObject();
			fence(r, str(body, "geofenceId"));
			if (num(body, "radius") <= 0) throw new HttpError(400, "Radius must be positive");
			JsonObject l = str(body, "id") == null ? null : store.find("geofenceLocations", "id", str(body, "id"));
			if (l == null)
			{
				l = new JsonObject();
				l.addProperty("id", str(body, "id") != null ? str(body, "id") : UUID.randomUUID().toString());
				l.addProperty("createdDate", Store.iso(new Date()));
				store.list("geofenceLocations").add(l);
			}
			for (String field : LOCATION)
				if (!field.equals("id") && body.has(field)) l.add(field, body.get(field).deepCopy());
			saved.add(pick(l, LOCATION));
		}
		return saved;
	}

	// ---- users ----

	/** "Inside" or "Outside" (as the app shows and filters them), from the user's latest event here. */
	private JsonObject memberJson(JsonObject m)
	{
		JsonObject user = store.find("users", "userId", str(m, "userId"));
		JsonObject last = latestEvent(str(m, "geofenceId"), str(m, "userId"));
		JsonObject o = pick(m, "id", "geofenceId", "userId");
		o.addProperty("status", last != null && bool(last, "isEnter") ? "Inside" : "Outside");
		o.addProperty("dateUpdated", date(last != null ? str(last, "dateCreated") : str(m, "dateAdded")));
		o.addProperty("name", str(user, "firstname") + " " + str(user, "surname"));
		o.addProperty("username", str(user, "username"));
		o.addProperty("phoneNumber", String.valueOf(str(user, "mobileNo")));
		return o;
	}

	private JsonObject latestEvent(String geofenceId, String userId)
	{
		JsonObject last = null;
		for (JsonObject e : store.where("geofenceEvents", "geofenceId", geofenceId))
			if (userId.equalsIgnoreCase(str(e, "userId")) && (last == null || Store.parseDate(str(e, "dateCreated")).after(Store.parseDate(str(last, "dateCreated")))))
				last = e;
		return last;
	}

	private Object users(Req r)
	{
		String geofenceId = r.need("geofenceId");
		fence(r, geofenceId);
		List<JsonObject> members = new ArrayList<>();
		for (JsonObject m : store.where("geofenceUsers", "geofenceId", geofenceId))
		{
			JsonObject view = memberJson(m);
			if ((r.q("status") == null || r.q("status").equalsIgnoreCase(str(view, "status")))
				&& (r.q("id") == null || r.q("id").equalsIgnoreCase(str(m, "id")) || r.q("id").equalsIgnoreCase(str(m, "userId")))
				&& (nameMatches(r.q("name"), str(view, "name")) || nameMatches(r.q("name"), str(view, "username"))))
				members.add(m);
		}
		return page(members, r, "nextPage", "prevPage", this::memberJson);
	}

	private Object addUsers(Req r)
	{
		JsonArray added = new JsonArray();
		for (JsonElement e : r.json().getAsJsonArray())
		{
			JsonObject body = e.getAsJsonObject();
			fence(r, str(body, "geofenceId"));
			JsonObject user = store.find("users", "userId", str(body, "userId"));
			if (user == null || !str(user, "customerId").equals(str(r.user, "customerId"))) throw new HttpError(400, "Unknown user");
			JsonObject m = store.where("geofenceUsers", o -> str(o, "geofenceId").equalsIgnoreCase(str(body, "geofenceId"))
				&& str(o, "userId").equalsIgnoreCase(str(body, "userId"))).stream().findFirst().orElse(null);
			if (m == null)
			{
				m = new JsonObject();
				m.addProperty("id", str(body, "id") != null ? str(body, "id") : UUID.randomUUID().toString());
				m.addProperty("geofenceId", str(body, "geofenceId"));
				m.addProperty("userId", str(body, "userId"));
				m.addProperty("dateAdded", Store.iso(new Date()));
				store.list("geofenceUsers").add(m);
			}
			added.add(memberJson(m));
		}
		return added;
	}

	/** The body is the member as the app holds it; matched by id, or by geofence and user. */
	private Object removeUser(Req r)
	{
		JsonObject body = r.json().getAsJsonObject();
		fence(r, str(body, "geofenceId"));
		boolean removed = store.list("geofenceUsers").removeIf(o -> (str(body, "id") != null && str(body, "id").equalsIgnoreCase(str(o, "id")))
			|| (str(o, "geofenceId").equalsIgnoreCase(str(body, "geofenceId")) && str(o, "userId").equalsIgnoreCase(str(body, "userId"))));
		if (!removed) throw new HttpError(404, "Not a member");
		return null;
	}

	// ---- events ----

	private Object events(Req r)
	{
		Date since = Store.parseDate(r.q("since"));
		Date until = Store.parseDate(r.q("until"));
		List<JsonObject> list = store.where("geofenceEvents", e -> {
			JsonObject f = store.find("geofences", "id", str(e, "geofenceId"));
			Date at = Store.parseDate(str(e, "dateCreated"));
			return f != null && str(f, "customerId").equals(str(r.user, "customerId"))
				&& (r.q("geofenceId") == null || r.q("geofenceId").equalsIgnoreCase(str(e, "geofenceId")))
				&& (r.q("userId") == null || r.q("userId").equalsIgnoreCase(str(e, "userId")))
				&& (r.q("isEnter") == null || Boolean.parseBoolean(r.q("isEnter")) == bool(e, "isEnter"))
				&& (since == null || !at.before(since)) && (until == null || !at.after(until));
		});
		list.sort(Comparator.comparing((JsonObject e) -> Store.parseDate(str(e, "dateCreated"))).reversed());
		return page(list, r, "after", "before", this::eventJson);
	}

	private JsonObject eventJson(JsonObject e)
	{
		JsonObject f = store.find("geofences", "id", str(e, "geofenceId"));
		JsonObject l = store.find("geofenceLocations", "id", str(e, "locationId"));
		JsonObject u = store.find("users", "userId", str(e, "userId"));
		JsonObject o = pick(e, "id", "isEnter", "adminNotificationText", "userNotificationText");
		o.addProperty("dateCreated", date(str(e, "dateCreated")));
		JsonObject user = new JsonObject();
		user.addProperty("userId", str(u, "userId"));
		user.addProperty("name", str(u, "firstname") + " " + str(u, "surname"));
		o.add("user", user);
		o.add("geofence", pick(f, "id", "name"));
		o.add("location", l != null ? pick(l, "id", "name", "radius", "placeName", "latitude", "longitude") : pick(e, "locationId"));
		return o;
	}

	/** A device crossing a zone: the texts are the geofence's, with the placeholders filled in. */
	private Object addEvent(Req r)
	{
		JsonObject body = r.json().getAsJsonObject();
		JsonObject location = store.find("geofenceLocations", "id", str(body.getAsJsonObject("location"), "id"));
		if (location == null) throw new HttpError(400, "Unknown location");
		JsonObject f = fence(r, str(location, "geofenceId"));
		String userId = str(body.getAsJsonObject("user"), "userId");
		JsonObject user = store.find("users", "userId", userId);
		if (user == null) throw new HttpError(400, "Unknown user");
		boolean enter = bool(body, "isEnter");
		Date at = Store.parseDate(str(body, "dateCreated"));
		JsonObject e = new JsonObject();
		e.addProperty("id", UUID.randomUUID().toString());
		e.addProperty("geofenceId", str(f, "id"));
		e.addProperty("locationId", str(location, "id"));
		e.addProperty("userId", userId);
		e.addProperty("isEnter", enter);
		e.addProperty("dateCreated", Store.iso(at == null ? new Date() : at));
		for (String text : new String[]{"userNotificationText", "adminNotificationText"})
			e.addProperty(text, String.valueOf(str(f, text)).replace("#UserName#", str(user, "firstname") + " " + str(user, "surname"))
				.replace("#EventType#", enter ? "entered" : "exited").replace("#GeofenceName#", str(f, "name"))
				.replace("#LocationName#", str(location, "name")));
		store.list("geofenceEvents").add(e);
		return eventJson(e);
	}

	/** The zones this user's device watches: active locations of its active geofences. */
	private Object zones(Req r)
	{
		ActionApi.requireFeature(store, r.user, "geofencing");
		JsonArray data = new JsonArray();
		for (JsonObject f : store.where("geofences", "customerId", str(r.user, "customerId")))
		{
			boolean member = bool(f, "isAllUsers") || store.where("geofenceUsers", "geofenceId", str(f, "id")).stream()
				.anyMatch(m -> r.userId().equalsIgnoreCase(str(m, "userId")));
			if (!bool(f, "isActive") || bool(f, "isArchived") || !member) continue;
			for (JsonObject l : liveLocations(str(f, "id")))
			{
				if (!bool(l, "isActive")) continue;
				JsonObject z = pick(l, "id", "radius", "name", "placeName", "latitude", "longitude", "geofenceId");
				z.addProperty("createdDate", str(l, "createdDate"));
				data.add(z);
			}
		}
		JsonObject out = new JsonObject();
		out.add("data", data);
		return out;
	}
}
