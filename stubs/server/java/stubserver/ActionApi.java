// Stand-in for the app's own REST server: check-ins, tracking, raised alerts, messages, search
// and manual itineraries.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Collectors;

import stubserver.StubServer.HttpError;
import stubserver.StubServer.Req;

import static stubserver.Store.array;
import static stubserver.Store.bool;
import static stubserver.Store.num;
import static stubserver.Store.pick;
import static stubserver.Store.str;

final class ActionApi
{
	private static final String CHECK_IN = "04c0d6ba-dcf2-4330-a5b6-9162fec1eabe";
	private static final String TRACKING_STARTED = "c48163b1-bdff-416d-b962-d83889fecf94";
	private static final String TRACKING_FINISHED = "5842a2c8-c2eb-4d5f-801f-a670cf4bb9ef";
	private static final String SOS = "bc59e828-15c8-4e3a-ad33-e08f7a6eda05";
	private static final String CALL = "5d5a4d2d-680f-4442-84f9-dd7225732a5b";

	private final Store store;

	ActionApi(StubServer s)
	{
		store = s.store;
		s.on("POST", "/api/userLocation/checkIn", true, this::checkIn);
		s.on("POST", "/api/userLocation/callWithLocation", true, this::callWithLocation);
		s.on("POST", "/api/tracking/insert", true, this::trackingInsert);
		s.on("PUT", "/api/tracking/stop", true, this::trackingStop);
		s.on("POST", "/api/pendingAlert/insert", true, this::pendingAlert);
		s.on("GET", "/api/alert/selectAlertAndMedia", true, this::alertAndMedia);
		s.on("GET", "/api/message", true, r -> message(r).deepCopy());
		s.on("POST", "/api/message/response", true, this::messageResponse);
		s.on("GET", "/api/user/search", true, this::userSearch);
		s.on("POST", "/api/itinerary/manualItinerary", true, this::manualItinerary);
	}

	/** Answers 403 when the customer's subscription lacks the feature. */
	static void requireFeature(Store store, JsonObject user, String flag)
	{
		JsonObject customer = store.find("customers", "customerId", str(user, "customerId"));
		if (!bool(customer.getAsJsonObject("subscription"), flag)) throw new HttpError(403, "Not subscribed: " + flag);
	}

	// ---- locations ----

	private Object checkIn(Req r)
	{
		requireFeature(store, r.user, "checkin");
		addLocation(r.userId(), CHECK_IN, r.json().getAsJsonObject());
		return null;
	}

	/** The place a call to the assistance line was made from. */
	private Object callWithLocation(Req r)
	{
		addLocation(r.userId(), CALL, r.json().getAsJsonObject());
		return null;
	}

	/** A batch of fixes for one tracking or SOS session (groupId); the first opens the session. */
	private Object trackingInsert(Req r)
	{
		String groupId = r.need("groupId");
		JsonArray points = r.json().getAsJsonArray();
		if (points.size() == 0) throw new HttpError(400, "No locations");
		boolean emergency = bool(points.get(0).getAsJsonObject(), "isEmergency");
		if (!emergency) requireFeature(store, r.user, "tracking");
		JsonObject session = store.find("trackingSessions", "groupId", groupId);
		if (session == null)
		{
			session = new JsonObject();
			session.addProperty("groupId", groupId);
			session.addProperty("userId", r.userId());
			session.addProperty("isEmergency", emergency);
			session.addProperty("active", true);
			session.add("points", new JsonArray());
			store.list("trackingSessions").add(session);
			addLocation(r.userId(), emergency ? SOS : TRACKING_STARTED, points.get(0).getAsJsonObject());
		}
		else if (!bool(session, "active")) throw new HttpError(409, "Session stopped");
		session.getAsJsonArray("points").addAll(points);
		return null;
	}

	private Object trackingStop(Req r)
	{
		JsonObject session = store.find("trackingSessions", "groupId", r.need("groupId"));
		if (session == null || !r.userId().equals(str(session, "userId"))) throw new HttpError(404, "No such session");
		if (bool(session, "active"))
		{
			session.addProperty("active", false);
			JsonArray points = session.getAsJsonArray("points");
			addLocation(r.userId(), TRACKING_FINISHED, points.get(points.size() - 1).getAsJsonObject());
		}
		return null;
	}

	private void addLocation(String userId, String typeId, JsonObject fix)
	{
		Date at = Store.parseDate(str(fix, "dateTimeStamp"));
		JsonObject l = new JsonObject();
		l.addProperty("userLocationId", UUID.randomUUID().toString());
		l.addProperty("userId", userId);
		l.addProperty("userLocationTypeId", typeId);
		l.addProperty("latitude", num(fix, "latitude"));
		l.addProperty("longitude", num(fix, "longitude"));
		l.addProperty("dateTimeStamp", Store.iso(at == null ? new Date() : at));
		l.addProperty("countryId", nearestCountry(num(fix, "latitude"), num(fix, "longitude")));
		store.list("userLocations").add(l);
	}

	private String nearestCountry(double lat, double lng)
	{
		JsonObject best = null;
		double bestDistance = Double.MAX_VALUE;
		for (JsonObject c : store.list("countries"))
		{
			double d = ContentApi.distanceKm(lat, lng, num(c, "latitude"), num(c, "longitude"));
			if (d < bestDistance)
			{
				bestDistance = d;
				best = c;
			}
		}
		return str(best, "countryId");
	}

	// ---- alerts and messages ----

	/** A raised alert waits for an operator; it is not published to the feed. */
	private Object pendingAlert(Req r)
	{
		requireFeature(store, r.user, "raiseAlert");
		JsonObject body = r.json().getAsJsonObject();
		for (String field : new String[]{"title", "categoryId", "riskId"})
			if (str(body, field) == null) throw new HttpError(400, "Missing " + field);
		JsonObject pending = pick(body, "title", "description", "categoryId", "riskId", "latitude", "longitude", "startDate", "endDate");
		pending.addProperty("pendingAlertId", UUID.randomUUID().toString());
		pending.addProperty("createdBy", r.need("createdBy"));
		pending.addProperty("countryId", nearestCountry(num(body, "latitude"), num(body, "longitude")));
		pending.addProperty("status", "Pending");
		store.list("pendingAlerts").add(pending);
		return null;
	}

	private Object alertAndMedia(Req r)
	{
		JsonObject alert = store.find("alerts", "alertId", r.need("alertId"));
		if (alert == null || (str(alert, "customerId") != null && !str(alert, "customerId").equals(str(r.user, "customerId"))))
			throw new HttpError(404, "No such alert");
		JsonObject out = new JsonObject();
		out.add("alerts", array(List.of(pick(alert, SyncApi.ALERT))));
		out.add("medias", array(store.where("media", "alertId", str(alert, "alertId")).stream()
			.map(m -> pick(m, "mediaId", "mediaName", "mimeType", "alertId")).collect(Collectors.toList())));
		return out;
	}

	/** A message sent to the user, or to everyone at the user's customer. */
	private JsonObject message(Req r)
	{
		JsonObject m = store.find("messages", "messageId", r.need("messageId"));
		if (m == null || !(Store.strings(m, "userIds").contains(r.userId()) || str(r.user, "customerId").equals(str(m, "customerId"))))
			throw new HttpError(404, "No such message");
		JsonObject out = pick(m, "messageId", "title", "body", "responses");
		out.addProperty("customerName", str(store.find("customers", "customerId", str(r.user, "customerId")), "customerName"));
		return out;
	}

	private Object messageResponse(Req r)
	{
		JsonObject m = message(r);
		String number = r.need("responseNumber");
		boolean known = false;
		for (JsonElement option : m.getAsJsonArray("responses"))
			known |= number.equals(str(option.getAsJsonObject(), "messageResponseOptionsId"));
		if (!known) throw new HttpError(400, "No such response option");
		JsonObject response = new JsonObject();
		response.addProperty("messageId", str(m, "messageId"));
		response.addProperty("userId", r.userId());
		response.addProperty("responseNumber", Integer.parseInt(number));
		response.addProperty("date", Store.iso(new Date()));
		store.list("messageResponses").add(response);
		return null;
	}

	// ---- people and itineraries ----

	/** Up to ten users of the same customer whose name or username holds the text. */
	private Object userSearch(Req r)
	{
		String text = r.need("text").replace("*", "").toLowerCase(Locale.ROOT);
		JsonObject customer = store.find("customers", "customerId", str(r.user, "customerId"));
		return array(store.where("users", u -> str(u, "customerId").equals(str(r.user, "customerId"))
			&& "Completed".equals(str(u, "registration"))
			&& (str(u, "username") + " " + str(u, "firstname") + " " + str(u, "surname")).toLowerCase(Locale.ROOT).contains(text))
			.stream().limit(10).map(u -> {
				JsonObject o = pick(u, "userId", "username", "firstname", "surname", "email");
				o.addProperty("name", str(u, "firstname") + " " + str(u, "surname"));
				o.addProperty("phoneNumber", str(u, "mobileNo"));
				o.addProperty("customerName", str(customer, "customerName"));
				o.addProperty("roleName", str(store.find("roles", "roleId", str(u, "roleId")), "roleName"));
				return o;
			}).collect(Collectors.toList()));
	}

	/** Each trip and hotel stay is added to the itinerary of every traveller named. */
	private Object manualItinerary(Req r)
	{
		requireFeature(store, r.user, "itinerary");
		JsonObject body = r.json().getAsJsonObject();
		List<String> travellers = Store.strings(body, "travellers");
		if (travellers.isEmpty()) travellers = List.of(r.userId());
		String itineraryId = UUID.randomUUID().toString();
		String now = Store.iso(new Date());
		for (String travellerId : travellers)
		{
			JsonObject traveller = store.find("users", "userId", travellerId);
			if (traveller == null) throw new HttpError(400, "Unknown traveller " + travellerId);
			String name = str(traveller, "firstname") + " " + str(traveller, "surname");
			for (JsonElement e : body.getAsJsonArray("trips"))
			{
				JsonObject trip = e.getAsJsonObject();
				JsonObject item = pick(trip, "bookingReference", "flightNumber", "ticketNumber", "company", "vehicle", "airlineId");
				item.addProperty("itineraryItemId", UUID.randomUUID().toString());
				item.addProperty("itineraryId", itineraryId);
				item.addProperty("userId", travellerId);
				item.addProperty("travellerName", name);
				item.addProperty("itineraryTypeId", str(trip.getAsJsonObject("itineraryType"), "itineraryTypeId").toLowerCase(Locale.ROOT));
				for (String end : new String[]{"departure", "arrival"})
				{
					JsonObject point = trip.getAsJsonObject(end);
					JsonObject location = point.getAsJsonObject("location");
					item.addProperty(end + "DateTime", Store.iso(date(str(point, "dateTime"))));
					item.addProperty(end + "Location", str(location, "locationName"));
					item.addProperty(end + "Latitude", num(location, "latitude"));
					item.addProperty(end + "Longitude", num(location, "longitude"));
					item.addProperty(end + "CountryId", str(location, "countryId") != null ? str(location, "countryId")
						: nearestCountry(num(location, "latitude"), num(location, "longitude")));
				}
				item.addProperty("createdDate", now);
				item.addProperty("createdBy", r.userId());
				item.addProperty("updatedDate", now);
				item.addProperty("updatedBy", r.userId());
				store.list("itineraryItems").add(item);
			}
			if (!body.has("hotelStays")) continue;
			for (JsonElement e : body.getAsJsonArray("hotelStays"))
			{
				JsonObject stay = e.getAsJsonObject();
				JsonObject location = stay.getAsJsonObject("location");
				JsonObject booking = new JsonObject();
				booking.addProperty("userId", travellerId);
				booking.addProperty("travellerName", name);
				booking.addProperty("itineraryId", itineraryId);
				booking.addProperty("premiseName", str(location, "locationName"));
				booking.addProperty("latitude", num(location, "latitude"));
				booking.addProperty("longitude", num(location, "longitude"));
				booking.addProperty("startDateTime", Store.iso(date(str(stay, "startDate"))));
				booking.addProperty("endDateTime", Store.iso(date(str(stay, "endDate"))));
				booking.addProperty("reference", str(stay, "bookingReference"));
				store.list("hotelBookings").add(booking);
			}
		}
		return null;
	}

	private static Date date(String text)
	{
		Date d = Store.parseDate(text);
		if (d == null) throw new HttpError(400, "Invalid date " + text);
		return d;
	}
}
