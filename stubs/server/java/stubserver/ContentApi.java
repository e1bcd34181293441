// Stand-in for the app's own REST server: country details, reports and images, Trip Check, airports,
// documents and file downloads; also the blog's posts API and the directions API the app calls.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Collectors;

import stubserver.StubServer.HttpError;
import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

import static stubserver.Store.array;
import static stubserver.Store.pick;
import static stubserver.Store.str;

final class ContentApi
{
	private static final String DETAILS_SECTION = "4ae3ff0e-b7e6-4e6d-a054-c93bd171f581";
	private static final String EICAR = "EICAR-STANDARD-ANTIVIRUS-TEST-FILE";
	private static final String[] DOCUMENT = {"customerFileId", "customerFileName", "mimeType", "startDate", "createdBy", "customerId",
		"customerFileTitle", "customerFileDescription", "defenderStatus"};

	private final Store store;

	ContentApi(StubServer s)
	{
		store = s.store;
		s.on("GET", "/api/countryDetails/select", true, this::countryDetails);
		s.on("GET", "/api/countryDetails/typesWithRisks", true, r -> array(store.where("countryDetailTypes", t -> Store.bool(t, "withRisk"))
			.stream().map(t -> pick(t, "countryDetailTypeId", "countryDetailTypeName")).collect(Collectors.toList())));
		s.on("GET", "/api/country/report", true, this::countryReport);
		s.on("GET", "/api/tripcheck/getTravelRestrictions", true, this::travelRestrictions);
		s.on("GET", "/api/tripcheck/getLocalSummary", true, this::localSummary);
		s.on("GET", "/api/tripcheck/getAirlineSummary", true, this::airlineSummary);
		s.on("GET", "/api/airport/search", true, this::airportSearch);
		s.on("GET", "/api/documents/documents", true, r -> array(documents(r).stream().map(d -> pick(d, DOCUMENT)).collect(Collectors.toList())));
		s.on("DELETE", "/api/documents/delete", true, r -> {
			// A file attached to one of the customer's premises (PremiseAttachmentsFragment) is a media row.
			JsonObject m = store.find("media", "mediaId", r.need("customerFileId"));
			JsonObject premise = m == null ? null : store.find("premises", "premiseId", str(m, "premiseId"));
			if (premise != null && str(premise, "customerId").equals(str(r.user, "customerId")))
				store.list("media").remove(m);
			else
				store.list("documents").remove(document(r, r.need("customerFileId")));
			return null;
		});
		s.on("POST", "/api/documents/upload", true, this::upload);
		s.on("GET", "/api/documents/document", true, r -> content(document(r, r.need("documentId"))));
		// The app loads profile pictures and country images through Picasso's own client, without its token.
		s.on("GET", "/api/user/profilePicture", false, r -> file("files", "id", r.need("profilePictureId")));
		s.on("GET", "/CountryHeroImage", false, r -> file("files", "name", "hero-" + str(country(r.need("countryId")), "isoCode") + ".png"));
		s.on("GET", "/CountryMap", false, r -> file("files", "name", "map-" + str(country(r.need("countryId")), "isoCode") + ".png"));
		s.on("GET", "/FileDownload", false, r -> file("media", "mediaId", r.need("mediaId")));
		s.on("GET", "/IconDownloadHandler", false, r -> file("files", "id", r.need("iconId")));
		s.on("GET", "/LogoDownloadHandler", false, r -> file("files", "id", r.need("logoId")));
		s.on("GET", "/CustomerFileDownloadHandler", false, r -> customerFile(r.need("customerFileId")));
		s.on("GET", "/FileDownloadHandler", false, r -> file("files", "name", r.need("fileName")));
		s.on("GET", "/legal/*", false, r -> file("files", "name", r.path.substring("/legal/".length())));
		s.on("GET", "/wp-json/wp/v2/posts", false, this::posts);
		s.on("GET", "/wp-json/wp/v2/media", false, this::postMedia);
		s.on("GET", "/wp-content/uploads/*", false, r -> file("files", "name", r.path.substring("/wp-content/uploads/".length())));
		s.on("GET", "/maps/api/directions/json", false, this::directions);
	}

	// ---- countries ----

	private JsonObject country(String countryId)
	{
		JsonObject c = store.find("countries", "countryId", countryId);
		if (c == null) throw new HttpError(404, "No such country");
		return c;
	}

	/** The country's details joined with their types, and the categories and risks they name. */
	private Object countryDetails(Req r)
	{
		ActionApi.requireFeature(store, r.user, "countryReports");
		JsonObject c = country(r.need("countryId"));
		JsonArray details = new JsonArray();
		for (JsonElement e : c.getAsJsonArray("details"))
		{
			JsonObject d = e.getAsJsonObject();
			JsonObject type = store.find("countryDetailTypes", "countryDetailTypeId", str(d, "countryDetailTypeId"));
			JsonObject o = pick(d, "countryDetailTypeId", "content", "riskId");
			o.addProperty("countryDetailTypeName", str(type, "countryDetailTypeName"));
			o.addProperty("countryDetailSectionId", str(type, "sectionId"));
			details.add(o);
		}
		JsonObject out = new JsonObject();
		out.add("categories", array(store.list("categories").stream().map(x -> pick(x, "categoryId", "categoryName")).collect(Collectors.toList())));
		out.add("risks", array(store.list("risks").stream().map(x -> pick(x, "riskId", "riskName")).collect(Collectors.toList())));
		out.add("countryDetails", details);
		return out;
	}

	private String riskName(String riskId)
	{
		JsonObject risk = store.find("risks", "riskId", riskId);
		return risk == null ? "Unknown" : str(risk, "riskName");
	}

	/** The printable report: overall and per-type risk, notes, numbers and the latest alerts. */
	private Object countryReport(Req r)
	{
		ActionApi.requireFeature(store, r.user, "countryReports");
		JsonObject c = country(r.need("countryId"));
		StringBuilder html = new StringBuilder("<html><head><meta charset='utf-8'><title>").append(esc(str(c, "countryName")))
			.append("</title></head><body><h1>").append(esc(str(c, "countryName"))).append("</h1><p>Overall risk: ")
			.append(esc(riskName(str(c, "riskId")))).append("</p><table>");
		for (JsonElement e : c.getAsJsonArray("details"))
		{
			JsonObject d = e.getAsJsonObject();
			JsonObject type = store.find("countryDetailTypes", "countryDetailTypeId", str(d, "countryDetailTypeId"));
			html.append("<tr><th>").append(esc(str(type, "countryDetailTypeName"))).append("</th><td>")
				.append(DETAILS_SECTION.equals(str(type, "sectionId")) ? esc(riskName(str(d, "riskId"))) + ": " : "")
				.append(esc(str(d, "content"))).append("</td></tr>");
		}
		html.append("</table><h2>Recent alerts</h2><ul>");
		store.where("alerts", a -> str(c, "countryId").equals(str(a, "countryId"))
			&& (str(a, "customerId") == null || str(a, "customerId").equals(str(r.user, "customerId"))))
			.forEach(a -> html.append("<li>").append(esc(str(a, "title"))).append("</li>"));
		return Resp.html(html.append("</ul></body></html>").toString());
	}

	private static String esc(String s)
	{
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static double distanceKm(double lat1, double lng1, double lat2, double lng2)
	{
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
			+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ---- Trip Check ----

	private static JsonObject error(String message)
	{
		JsonObject o = new JsonObject();
		o.addProperty("error", message);
		return o;
	}

	/** The country of an airport's IATA code or of a country's ISO code. */
	private JsonObject place(String code, String type)
	{
		String iso = code;
		if ("iata_code".equals(type))
		{
			JsonObject airport = store.find("airports", "iataCode", code);
			if (airport == null) return null;
			iso = str(airport, "countryCode");
		}
		JsonObject c = store.find("countries", "isoCode", iso);
		if (c == null) return null;
		JsonObject p = new JsonObject();
		p.addProperty("name", str(c, "countryName"));
		p.addProperty("country_code", iso);
		p.addProperty("type", type);
		return p;
	}

	/**
	 * The destination country's entry rule, unless the trip stays in one country or the origin is
	 * exempt; rules that have not started by the arrival date do not apply.
	 */
	private Object travelRestrictions(Req r)
	{
		ActionApi.requireFeature(store, r.user, "tripcheck");
		JsonObject origin = place(r.need("originCode"), r.need("originCodeType"));
		JsonObject destination = place(r.need("destinationCode"), r.need("destinationCodeType"));
		if (origin == null || destination == null) return error("Unknown location");
		Date arrival = Store.parseDate(r.q("arrivalDateTime"));
		JsonObject out = new JsonObject();
		out.add("origin", origin);
		out.add("destination", destination);
		JsonObject rule = store.find("entryRules", "countryCode", str(destination, "country_code"));
		boolean applies = rule != null && !str(origin, "country_code").equals(str(destination, "country_code"))
			&& !Store.strings(rule, "exemptOrigins").contains(str(origin, "country_code"))
			&& (arrival == null || !arrival.before(Store.parseDate(str(rule, "start_date"))));
		if (!applies)
		{
			out.addProperty("authorization_status", "allowed");
			out.addProperty("summary", "No travel authorisation is needed for this trip.");
			out.add("requirements", new JsonArray());
			return out;
		}
		for (String f : new String[]{"authorization_status", "summary", "details", "start_date", "updated_at", "requirements", "info_source"})
			out.add(f, rule.get(f).deepCopy());
		return out;
	}

	private Object localSummary(Req r)
	{
		ActionApi.requireFeature(store, r.user, "tripcheck");
		JsonObject summary = store.find("localSummaries", "countryCode", r.need("code"));
		if (summary == null) return error("No summary for " + r.need("code"));
		JsonObject out = summary.deepCopy();
		JsonObject c = store.find("countries", "isoCode", r.need("code"));
		JsonObject location = new JsonObject();
		location.addProperty("name", str(c, "countryName"));
		location.addProperty("country_code", str(c, "isoCode"));
		location.addProperty("country", str(c, "countryName"));
		out.add("location", location);
		out.remove("countryCode");
		return out;
	}

	private Object airlineSummary(Req r)
	{
		ActionApi.requireFeature(store, r.user, "tripcheck");
		JsonObject airline = store.find("airlineSummaries", "iata_code", r.need("airlineCode"));
		if (airline == null) return error("No summary for " + r.need("airlineCode"));
		JsonObject out = new JsonObject();
		out.add("airline", pick(airline, "name", "iata_code"));
		out.add("safety_measures", airline.get("safety_measures").deepCopy());
		out.add("info_source", airline.get("info_source").deepCopy());
		return out;
	}

	/** Up to ten airports whose name, city, IATA or ICAO code holds the text. */
	private Object airportSearch(Req r)
	{
		String text = r.need("text").toLowerCase(Locale.ROOT);
		return array(store.where("airports", a -> (str(a, "name") + " " + str(a, "iataCode") + " " + str(a, "ident") + " " + str(a, "city"))
			.toLowerCase(Locale.ROOT).contains(text)).stream().limit(10)
			.map(a -> pick(a, "airportId", "name", "ident", "iataCode", "latitude_deg", "longitude_deg", "elevation_ft", "continentCode",
				"countryCode", "countryId")).collect(Collectors.toList()));
	}

	// ---- documents and files ----

	private List<JsonObject> documents(Req r)
	{
		List<JsonObject> docs = store.where("documents", d -> r.userId().equals(str(d, "userId")));
		docs.sort(Comparator.comparing((JsonObject d) -> str(d, "startDate")).reversed());
		return docs;
	}

	private JsonObject document(Req r, String id)
	{
		return documents(r).stream().filter(d -> id.equalsIgnoreCase(str(d, "customerFileId"))).findFirst()
			.orElseThrow(() -> new HttpError(404, "No such document"));
	}

	/**
	 * Multipart form: "name" (title), "description" and the file part "files". A file carrying the
	 * EICAR test signature is kept but marked Quarantined, as the malware scan would.
	 */
	private Object upload(Req r)
	{
		String boundary = r.contentType == null ? null : r.contentType.replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
		if (boundary == null || boundary.equals(r.contentType)) throw new HttpError(400, "Expected multipart/form-data");
		String title = null, description = null, fileName = null, mimeType = null;
		byte[] data = null;
		for (byte[] part : split(r.body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1)))
		{
			int headerEnd = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
			if (headerEnd < 0) continue;
			String headers = new String(part, 0, headerEnd, StandardCharsets.ISO_8859_1);
			byte[] value = Arrays.copyOfRange(part, headerEnd + 4, Math.max(headerEnd + 4, part.length - 2));
			String name = headers.replaceFirst("(?is).*?\\bname=\"([^\"]*)\".*", "$1");
			if (name.equals("name")) title = new String(value, StandardCharsets.UTF_8);
			else if (name.equals("description")) description = new String(value, StandardCharsets.UTF_8);
			else if (name.equals("files"))
			{
				fileName = headers.replaceFirst("(?is).*filename=\"([^\"]*)\".*", "$1");
				mimeType = headers.matches("(?is).*content-type:\\s*([^\\r\\n]+).*") ? headers.replaceFirst("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1").trim() : "application/octet-stream";
				data = value;
			}
		}
		if (data == null || data.length == 0) throw new HttpError(400, "No file");
		JsonObject d = new JsonObject();
		d.addProperty("customerFileId", UUID.randomUUID().toString());
		d.addProperty("userId", r.userId());
		d.addProperty("customerId", str(r.user, "customerId"));
		d.addProperty("customerFileName", fileName);
		d.addProperty("mimeType", mimeType);
		d.addProperty("customerFileTitle", title);
		d.addProperty("customerFileDescription", description);
		d.addProperty("startDate", Store.iso(new Date()));
		d.addProperty("createdBy", r.userId());
		d.addProperty("defenderStatus", new String(data, StandardCharsets.ISO_8859_1).contains(EICAR) ? "Quarantined" : "Clean");
		d.addProperty("base64", Base64.getEncoder().encodeToString(data));
		store.list("documents").add(d);
		return pick(d, DOCUMENT);
	}

	private static List<byte[]> split(byte[] body, byte[] delimiter)
	{
		List<byte[]> parts = new ArrayList<>();
		int at = indexOf(body, delimiter, 0);
		while (at >= 0)
		{
			int next = indexOf(body, delimiter, at + delimiter.length);
			if (next < 0) break;
			parts.add(Arrays.copyOfRange(body, at + delimiter.length + 2, next));
			at = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from)
	{
		outer:
		for (int i = from; i <= data.length - pattern.length; i++)
		{
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j]) continue outer;
			return i;
		}
		return -1;
	}

	private Resp file(String collection, String field, String value)
	{
		JsonObject f = store.find(collection, field, value);
		if (f == null) throw new HttpError(404, "No such file");
		return content(f);
	}

	/** A customer's file: one of the documents, else a stored file. */
	private Resp customerFile(String id)
	{
		JsonObject d = store.find("documents", "customerFileId", id);
		return d != null ? content(d) : file("files", "id", id);
	}

	/** A stored file's bytes: from "text", "json" or "base64". */
	private static Resp content(JsonObject f)
	{
		byte[] bytes = f.has("base64") ? Base64.getDecoder().decode(str(f, "base64"))
			: f.has("json") ? f.get("json").toString().getBytes(StandardCharsets.UTF_8)
			: String.valueOf(str(f, "text")).getBytes(StandardCharsets.UTF_8);
		Resp resp = new Resp(200, String.valueOf(str(f, "mimeType")), bytes);
		String name = str(f, f.has("customerFileName") ? "customerFileName" : f.has("mediaName") ? "mediaName" : "name");
		if (name != null) resp.headers.put("Content-Disposition", "inline; filename=\"" + name + "\"");
		return resp;
	}

	// ---- the blog and directions ----

	/** Published posts, newest first, page by page. */
	private Object posts(Req r)
	{
		int perPage = r.q("per_page") == null ? 10 : Integer.parseInt(r.q("per_page"));
		int page = r.q("page") == null ? 1 : Integer.parseInt(r.q("page"));
		// Only drafts are filtered out here, whereas the WordPress posts endpoint lists only
		// published posts by default. A page past the end gives an empty array here, where
		// WordPress answers 400, and per_page has no upper limit here, where WordPress caps it at
		// 100. No X-WP-Total or X-WP-TotalPages headers are sent, and each post carries only id,
		// link, date_gmt, title and excerpt.
		List<JsonObject> posts = store.where("posts", p -> !"draft".equals(str(p, "status")));
		posts.sort(Comparator.comparing((JsonObject p) -> str(p, "date_gmt")).reversed());
		if (r.q("order") != null && r.q("order").equals("asc")) Collections.reverse(posts);
		JsonArray out = new JsonArray();
		for (JsonObject p : posts.subList(Math.min(posts.size(), (page - 1) * perPage), Math.min(posts.size(), page * perPage)))
		{
			JsonObject o = pick(p, "id", "link");
			o.addProperty("date_gmt", Store.format("yyyy-MM-dd'T'HH:mm:ss", Store.parseDate(str(p, "date_gmt"))));
			for (String f : new String[]{"title", "excerpt"})
			{
				JsonObject rendered = new JsonObject();
				rendered.addProperty("rendered", str(p, f));
				o.add(f, rendered);
			}
			out.add(o);
		}
		return out;
	}

	/** The images attached to a post, with their size variants served from the uploads folder. */
	private Object postMedia(Req r)
	{
		String parent = r.need("parent");
		JsonArray out = new JsonArray();
		for (JsonObject m : store.where("postMedia", "post", parent))
		{
			// Here link is the file's own address, whereas in WordPress a media item's link is its
			// attachment page and the file's address is source_url. Every size variant below
			// points at that same file with no width or height, where WordPress lists the resized
			// copies it actually generated.
			String url = "https://" + r.host + "/wp-content/uploads/" + str(m, "file");
			JsonObject o = pick(m, "id", "post", "mime_type");
			o.addProperty("date_gmt", str(m, "date_gmt"));
			o.addProperty("link", url);
			for (String f : new String[]{"title", "description", "caption"})
			{
				JsonObject rendered = new JsonObject();
				rendered.addProperty("rendered", String.valueOf(str(m, f)));
				o.add(f, rendered);
			}
			JsonObject sizes = new JsonObject();
			for (String size : new String[]{"thumbnail", "medium_large", "large"})
			{
				JsonObject s = new JsonObject();
				s.addProperty("source_url", url);
				sizes.add(size, s);
			}
			JsonObject details = new JsonObject();
			details.add("sizes", sizes);
			o.add("media_details", details);
			out.add(o);
		}
		return out;
	}

	/**
	 * A driving route as a great-circle line cut into steps of about 5 km (at least one). A
	 * missing key is refused and a zero-length trip has no route, as the real API answers.
	 */
	private Object directions(Req r)
	{
		JsonObject out = new JsonObject();
		if (r.q("key") == null)
		{
			out.addProperty("status", "REQUEST_DENIED");
			return out;
		}
		// Origin and destination must be "lat,lng" pairs, and anything else gives HTTP 400. The
		// Directions API also accepts addresses and place IDs, and it reports failures in its
		// status field rather than as an HTTP error.
		double[] from = latLng(r.need("origin"));
		double[] to = latLng(r.need("destination"));
		double km = distanceKm(from[0], from[1], to[0], to[1]);
		if (km < 0.001)
		{
			out.addProperty("status", "ZERO_RESULTS");
			out.add("routes", new JsonArray());
			return out;
		}
		// Steps are straight great-circle pieces, capped at 200, and carry only start_location,
		// end_location and distance. Real Directions steps follow roads and also give duration,
		// instructions and a polyline, and real routes add overview_polyline, bounds and leg
		// totals; none of these is given here.
		int steps = Math.max(1, Math.min(200, (int) (km / 5)));
		JsonArray stepList = new JsonArray();
		for (int i = 0; i < steps; i++)
		{
			JsonObject step = new JsonObject();
			step.add("start_location", point(from, to, (double) i / steps));
			step.add("end_location", point(from, to, (double) (i + 1) / steps));
			JsonObject distance = new JsonObject();
			distance.addProperty("value", Math.round(km * 1000 / steps));
			step.add("distance", distance);
			stepList.add(step);
		}
		JsonObject leg = new JsonObject();
		leg.add("steps", stepList);
		JsonObject route = new JsonObject();
		JsonArray legs = new JsonArray();
		legs.add(leg);
		route.add("legs", legs);
		JsonArray routes = new JsonArray();
		routes.add(route);
		out.addProperty("status", "OK");
		out.add("routes", routes);
		return out;
	}

	private static double[] latLng(String text)
	{
		String[] parts = text.split(",");
		try
		{
			return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
		}
		catch (RuntimeException e)
		{
			throw new HttpError(400, "Invalid location " + text);
		}
	}

	/** The point a fraction f of the way along the great circle. */
	private static JsonObject point(double[] from, double[] to, double f)
	{
		double lat1 = Math.toRadians(from[0]), lng1 = Math.toRadians(from[1]);
		double lat2 = Math.toRadians(to[0]), lng2 = Math.toRadians(to[1]);
		double d = distanceKm(from[0], from[1], to[0], to[1]) / 6371;
		double a = Math.sin((1 - f) * d) / Math.sin(d), b = Math.sin(f * d) / Math.sin(d);
		double x = a * Math.cos(lat1) * Math.cos(lng1) + b * Math.cos(lat2) * Math.cos(lng2);
		double y = a * Math.cos(lat1) * Math.sin(lng1) + b * Math.cos(lat2) * Math.sin(lng2);
		double z = a * Math.sin(lat1) + b * Math.sin(lat2);
		JsonObject p = new JsonObject();
		p.addProperty("lat", Math.toDegrees(Math.atan2(z, Math.sqrt(x * x + y * y))));
		p.addProperty("lng", Math.toDegrees(Math.atan2(y, x)));
		return p;
	}
}
