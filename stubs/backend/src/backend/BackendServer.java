/*
 * Loads the seed JSON into one in-memory tree, adds empty fans, checkins and comments arrays where
 * the seed has none, and binds an HttpServer to the loopback address. Each exchange goes through
 * handle: route tries the OAuth services first, then matches method and path against its patterns
 * in turn, and the reply is either raw bytes with their own type or JSON with {base} filled in. A
 * Failure becomes its status with a success:false body, and any other exception becomes a 500. Fan
 * updates, comments, redeemable prizes, check-ins and beacon reports change the tree in place. A
 * check-in gives the campaign's first prize without a device_id to the fan. News, events, albums
 * and messages are answered from deep copies with their placeholders filled.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend: the 22 endpoints of the API contract under /api, answered from
 * a seed file held in memory, plus generated media (/media/NAME.png, /media/NAME.wav), profile
 * pictures (/graph/USER/picture), comment uploads (/uploads/COMMENT_ID), and the Twitter and Rdio
 * services of the account connectors (OAuthServices).
 *
 * Seed strings hold the placeholder {base}, replaced in every answer by http:// and the Host the
 * client asked for. Requests are handled one at a time on the server's dispatcher thread, so the
 * state needs no locking.
 */
public final class BackendServer {

	static final int PAGE_SIZE = 5;
	/** Events further than this from the asked position are not close. */
	static final double CLOSE_KM = 1000;
	static final int PRIZE_AWARDED = 1;
	static final int PRIZE_REDEEMABLE = 3;
	static final int PRIZE_REDEEMED = 4;

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Pattern FAN_FIELD = Pattern.compile("data\\[Fan\\]\\[(\\w+)\\]");

	private final HttpServer _server;
	private final JsonObject _db;
	private final Map<String, Request.Part> _uploads = new HashMap<>();
	private final OAuthServices _oauth;

	/** An answer other than 200, sent with a JSON error body. */
	static final class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private BackendServer(HttpServer server, JsonObject db) {
		_server = server;
		_db = db;
		_oauth = new OAuthServices(db);
	}

	/** Starts a server on 127.0.0.1 with the seed's data; port 0 picks a free port. */
	public static BackendServer start(int port, Path seed) throws IOException {
		System.setProperty("java.awt.headless", "true");
		JsonObject db;
		try (Reader reader = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
			db = JsonParser.parseReader(reader).getAsJsonObject();
		}
		for (String key : new String[] {"fans", "checkins", "comments"}) {
			if (!db.has(key)) {
				db.add(key, new JsonArray());
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		BackendServer backend = new BackendServer(server, db);
		server.createContext("/", backend::handle);
		server.start();
		return backend;
	}

	public int port() {
		return _server.getAddress().getPort();
	}

	/** The value for APIConstants.API_URL. */
	public String apiUrl() {
		return "http://127.0.0.1:" + port() + "/api";
	}

	public void stop() {
		_server.stop(0);
	}

	/** Arguments: port [seed file]; the seed defaults to stubs/backend/seed.json. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/backend/seed.json");
		BackendServer backend = start(port, seed);
		System.out.println("Backend serving " + seed + " at " + backend.apiUrl());
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			Object reply = route(new Request(exchange));
			if (reply instanceof Request.Part) {
				type = ((Request.Part) reply).type;
				body = ((Request.Part) reply).bytes;
			} else {
				body = json((JsonElement) reply, exchange);
			}
		} catch (Failure failure) {
			status = failure.status;
			body = error(failure.getMessage(), status, exchange);
		} catch (Exception e) {
			status = 500;
			body = error(e.toString(), status, exchange);
		}
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private Object route(Request r) throws IOException {
		String key = r.method + " " + r.path;
		String[] g;
		Object oauth = _oauth.route(r);
		if (oauth != null) {
			return oauth;
		}
		if ((g = match(key, "GET /media/([\\w-]+)\\.png")) != null) {
			return new Request.Part(g[1], "image/png", Media.png(g[1]));
		}
		if ((g = match(key, "GET /media/([\\w-]+)\\.wav")) != null) {
			return new Request.Part(g[1], "audio/wav", Media.wav(g[1]));
		}
		if ((g = match(key, "GET /graph/([^/]+)/picture")) != null) {
			return new Request.Part(g[1], "image/png", Media.png("graph-" + g[1]));
		}
		if ((g = match(key, "GET /uploads/(\\d+)")) != null) {
			if (!_uploads.containsKey(g[1])) {
				throw new Failure(404, "No upload " + g[1]);
			}
			return _uploads.get(g[1]);
		}
		if ((g = match(key, "GET /api/AppInfos/view3/([^/]+)/1/android\\.json")) != null) {
			return appInfo(g[1]);
		}
		if ((g = match(key, "POST /api/Fans/update/([^/]+)/([^/]+)\\.json")) != null) {
			return fanUpdate(g[1], g[2], r);
		}
		if ((g = match(key, "GET /api/Campaigns/index/([^/]+)\\.json")) != null) {
			return campaigns(g[1]);
		}
		if ((g = match(key, "GET /api/SocialKeywords/index/([^/]+)/(\\d+)/(\\d+)\\.json")) != null) {
			return tweets(g[1], "fan_tweets", Long.parseLong(g[2]), Long.parseLong(g[3]));
		}
		if ((g = match(key, "GET /api/Twitters/official/([^/]+)/(\\d+)/(\\d+)\\.json")) != null) {
			return tweets(g[1], "band_tweets", Long.parseLong(g[2]), Long.parseLong(g[3]));
		}
		if ((g = match(key, "GET /api/News/index2/([^/]+)/html/(\\d+)/page:(\\d+)\\.json")) != null) {
			return news(g[1], g[2], Integer.parseInt(g[3]));
		}
		if ((g = match(key, "GET /api/Events/all/([^/]+)/page:(\\d+)\\.json")) != null) {
			return allEvents(g[1], Integer.parseInt(g[2]));
		}
		if ((g = match(key, "GET /api/Events/close/([^/]+)/(-?[\\d.,]+)/(-?[\\d.,]+)\\.json")) != null) {
			return closeEvents(g[1], coordinate(g[2]), coordinate(g[3]));
		}
		if ((g = match(key, "GET /api/MusicAlbums/index/([^/]+)/android/([^/]+)\\.json")) != null) {
			return albums(g[1], g[2]);
		}
		if ((g = match(key, "GET /api/Videos/index/([^/]+)/page:(\\d+)\\.json")) != null) {
			return videos(g[1], Integer.parseInt(g[2]));
		}
		if ((g = match(key, "GET /api/Bands/view/([^/]+)\\.json")) != null) {
			checkBand(g[1]);
			return wrap("Band", _db.getAsJsonObject("band"));
		}
		if ((g = match(key, "GET /api/Comments/index/(News|Event)/([^/]+)\\.json")) != null) {
			return comments(g[1], g[2]);
		}
		if (match(key, "POST /api/Comments/add\\.json") != null) {
			return addComment(r);
		}
		if ((g = match(key, "GET /api/NotificationGroups/index3/([^/]+)/([^/]+)/android/CA/(\\d+)\\.json")) != null) {
			return notifications(g[1], g[2], g[3]);
		}
		if ((g = match(key, "GET /api/Prizes/view/([^/]+)/([^/]+)(/true)?\\.json")) != null) {
			return wrap("Prize", ownedPrize(g[1], g[2]));
		}
		if ((g = match(key, "POST /api/Prizes/set/redeemable/([^/]+)/([^/]+)\\.json")) != null) {
			return setRedeemable(g[1], g[2]);
		}
		if ((g = match(key, "GET /api/Messages/view/([^/]+)/(\\d+)/android\\.json")) != null) {
			JsonObject message = need("messages", g[1]).deepCopy();
			message.addProperty("html_body", str(message, "html_body").replace("{width}", g[2]));
			return wrap("Message", message);
		}
		if ((g = match(key, "POST /api/BeaconCheckins/add/(-?\\d+)\\.json")) != null) {
			return checkin(g[1], r);
		}
		if ((g = match(key, "POST /api/Beacons/updateInformation/(-?\\d+)/(\\d+)\\.json")) != null) {
			return beaconInformation(g[1], g[2], r);
		}
		if ((g = match(key, "POST /api/Beacons/managementCompleted/(-?\\d+)/(\\d+)\\.json")) != null) {
			return managementCompleted(g[1], g[2]);
		}
		throw new Failure(404, "No endpoint " + key);
	}

	// E1
	private JsonElement appInfo(String band) {
		checkBand(band);
		JsonObject out = new JsonObject();
		out.add("AppInfo", _db.get("app_info"));
		out.add("AndroidInfo", _db.get("android_info"));
		out.add("Menu", _db.get("menu"));
		return out;
	}

	// E2: the fan is kept by device id; its answer lists the device's prizes not yet redeemed.
	private JsonElement fanUpdate(String band, String device, Request r) {
		checkBand(band);
		JsonObject fan = find("fans", "device_id", device);
		if (fan == null) {
			fan = new JsonObject();
			fan.addProperty("id", nextId("fans", 1001));
			fan.addProperty("band_id", band);
			fan.addProperty("device_id", device);
			fan.addProperty("created", now());
			_db.getAsJsonArray("fans").add(fan);
		}
		for (Map.Entry<String, String> field : r.fields.entrySet()) {
			Matcher name = FAN_FIELD.matcher(field.getKey());
			if (name.matches()) {
				fan.addProperty(name.group(1), field.getValue());
			}
		}
		fan.addProperty("modified", now());
		JsonArray prizes = new JsonArray();
		for (JsonObject prize : list("prizes")) {
			if (device.equals(str(prize, "device_id")) && prize.get("prize_state_id").getAsInt() < PRIZE_REDEEMED) {
				prizes.add(prize);
			}
		}
		JsonObject out = fan.deepCopy();
		out.add("Prizes", prizes);
		return wrap("Fan", out);
	}

	// E3
	private JsonElement campaigns(String band) {
		checkBand(band);
		JsonArray out = new JsonArray();
		for (JsonObject campaign : list("campaigns")) {
			if (campaign.get("active").getAsBoolean()) {
				out.add(wrap("Campaign", campaign));
			}
		}
		return out;
	}

	// E4, E5: newest first, only ids below maxId (when not 0) and above sinceId.
	private JsonElement tweets(String band, String key, long maxId, long sinceId) {
		checkBand(band);
		List<JsonObject> tweets = list(key);
		tweets.sort(Comparator.comparingLong((JsonObject t) -> t.get("id_str").getAsLong()).reversed());
		JsonArray out = new JsonArray();
		for (JsonObject tweet : tweets) {
			long id = tweet.get("id_str").getAsLong();
			if ((maxId == 0 || id < maxId) && id > sinceId && out.size() < PAGE_SIZE) {
				out.add(tweet);
			}
		}
		return out;
	}

	// E6
	private JsonElement news(String band, String width, int page) {
		checkBand(band);
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject news : sorted("news", -1)) {
			items.add(wrap("News", newsFor(news, width)));
		}
		return page(items, page);
	}

	// E7
	private JsonElement allEvents(String band, int page) {
		checkBand(band);
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject event : sorted("events", 1)) {
			items.add(wrap("Event", counted(event, "event_id")));
		}
		return page(items, page);
	}

	// E8: events within CLOSE_KM, nearest first, with their distance in km.
	private JsonElement closeEvents(String band, double lat, double lon) {
		checkBand(band);
		List<JsonObject> close = new ArrayList<>();
		for (JsonObject event : list("events")) {
			double km = km(lat, lon, event.get("lat").getAsDouble(), event.get("lon").getAsDouble());
			if (km <= CLOSE_KM) {
				JsonObject copy = counted(event, "event_id");
				copy.addProperty("distance", String.format(Locale.US, "%.1f", km));
				close.add(copy);
			}
		}
		close.sort(Comparator.comparingDouble(e -> e.get("distance").getAsDouble()));
		JsonArray out = new JsonArray();
		for (JsonObject event : close) {
			out.add(wrap("Event", event));
		}
		return out;
	}

	// E9
	private JsonElement albums(String band, String country) {
		checkBand(band);
		JsonArray albums = new JsonArray();
		for (JsonObject album : list("albums")) {
			albums.add(albumFor(album, country, null));
		}
		return wrap("Albums", albums);
	}

	// E10
	private JsonElement videos(String band, int page) {
		checkBand(band);
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject video : sorted("videos", -1)) {
			items.add(videoItem(video));
		}
		return page(items, page);
	}

	// E12, E13: newest first.
	private JsonElement comments(String kind, String id) {
		String field = kind.equals("News") ? "news_id" : "event_id";
		need(kind.equals("News") ? "news" : "events", id);
		List<JsonObject> comments = sorted("comments", -1);
		JsonArray out = new JsonArray();
		for (JsonObject comment : comments) {
			if (id.equals(str(comment, field))) {
				out.add(wrap("Comment", comment));
			}
		}
		return out;
	}

	// E14: the upload is kept and named by the comment's image_url; locale is the nearest event city.
	private JsonElement addComment(Request r) {
		String text = r.field("data[Comment][comment]");
		String newsId = r.field("data[Comment][news_id]");
		String eventId = r.field("data[Comment][event_id]");
		if (text == null || text.isEmpty() || (newsId == null) == (eventId == null)) {
			throw new Failure(400, "A comment needs data[Comment][comment] and one of news_id, event_id");
		}
		need(newsId != null ? "news" : "events", newsId != null ? newsId : eventId);
		String id = nextId("comments", 1);
		double lat = coordinate(r.fields.getOrDefault("data[Comment][lat]", "0"));
		double lon = coordinate(r.fields.getOrDefault("data[Comment][lon]", "0"));
		String locale = "";
		double nearest = CLOSE_KM;
		for (JsonObject event : list("events")) {
			double km = km(lat, lon, event.get("lat").getAsDouble(), event.get("lon").getAsDouble());
			if ((lat != 0 || lon != 0) && km < nearest) {
				nearest = km;
				locale = str(event, "city") + (str(event, "province").isEmpty() ? "" : ", " + str(event, "province"));
			}
		}
		JsonObject comment = new JsonObject();
		comment.addProperty("id", id);
		comment.addProperty(newsId != null ? "news_id" : "event_id", newsId != null ? newsId : eventId);
		comment.addProperty("name", r.fields.getOrDefault("data[Comment][name]", ""));
		comment.addProperty("comment", text);
		Request.Part upload = r.files.get("data[Comment][upload]");
		if (upload != null) {
			_uploads.put(id, upload);
		}
		comment.addProperty("image_url", upload != null ? "{base}/uploads/" + id : "");
		comment.addProperty("timestamp", now());
		comment.addProperty("locale", locale);
		comment.addProperty("lat", String.valueOf(lat));
		comment.addProperty("lon", String.valueOf(lon));
		_db.getAsJsonArray("comments").add(comment);
		JsonObject out = wrap("Comment", comment);
		out.addProperty("success", true);
		return out;
	}

	// E15: each item is a Notification beside the News, Event, MusicAlbum or Video it announces.
	private JsonElement notifications(String band, String groupId, String width) {
		checkBand(band);
		JsonObject group = need("notification_groups", groupId);
		JsonArray out = new JsonArray();
		for (JsonElement element : group.getAsJsonArray("Notifications")) {
			JsonObject item = element.getAsJsonObject();
			JsonObject notification = new JsonObject();
			notification.addProperty("id", str(item, "id"));
			notification.add("created", group.get("created"));
			notification.add("timestamp", group.get("timestamp"));
			if (item.has("message")) {
				notification.add("message", item.get("message"));
			}
			JsonObject entry = wrap("Notification", notification);
			String ref = str(item, "ref");
			switch (str(item, "type")) {
				case "news":
					entry.add("News", newsFor(need("news", ref), width));
					break;
				case "event":
					entry.add("Event", counted(need("events", ref), "event_id"));
					break;
				case "song":
					entry.add("MusicAlbum", albumOfSong(ref));
					break;
				case "video":
					for (Map.Entry<String, JsonElement> sibling : videoItem(need("videos", ref)).entrySet()) {
						entry.add(sibling.getKey(), sibling.getValue());
					}
					break;
				default:
					throw new Failure(500, "Unknown notification type in the seed: " + item);
			}
			out.add(entry);
		}
		return out;
	}

	// E16, E17: a prize is shown only to the device it was awarded to.
	private JsonObject ownedPrize(String prizeId, String device) {
		JsonObject prize = need("prizes", prizeId);
		if (!device.equals(str(prize, "device_id"))) {
			throw new Failure(404, "Prize " + prizeId + " was not awarded to device " + device);
		}
		return prize;
	}

	// E18: an awarded or viewed prize becomes redeemable.
	private JsonElement setRedeemable(String prizeId, String device) {
		JsonObject prize = ownedPrize(prizeId, device);
		if (prize.get("prize_state_id").getAsInt() < PRIZE_REDEEMABLE) {
			prize.addProperty("prize_state_id", PRIZE_REDEEMABLE);
			prize.addProperty("redeemable_since", now());
		}
		return wrap("Prize", prize);
	}

	// E20: records one check-in per posted beacon, awards the campaign's free prize to the fan,
	// and answers from the first beacon's data.
	private JsonElement checkin(String fanId, Request r) {
		JsonObject fan = need("fans", fanId);
		JsonObject first = null;
		String beaconId;
		for (int n = 0; (beaconId = r.field("data[BeaconCheckin][" + n + "][beacon_id]")) != null; n++) {
			JsonObject[] found = beacon(beaconId);
			JsonObject checkin = new JsonObject();
			checkin.addProperty("id", nextId("checkins", 1));
			checkin.addProperty("fan_id", fanId);
			checkin.addProperty("beacon_id", beaconId);
			checkin.addProperty("campaign_id", str(found[0], "id"));
			checkin.addProperty("timestamp", now());
			_db.getAsJsonArray("checkins").add(checkin);
			for (JsonObject prize : list("prizes")) {
				if (str(prize, "campaign_id").equals(str(found[0], "id")) && !prize.has("device_id")) {
					prize.addProperty("device_id", str(fan, "device_id"));
					prize.addProperty("fan_id", fanId);
					prize.addProperty("prize_state_id", PRIZE_AWARDED);
					break;
				}
			}
			if (first == null) {
				first = found[1];
			}
		}
		if (first == null) {
			throw new Failure(400, "No data[BeaconCheckin][0][beacon_id]");
		}
		JsonObject out = new JsonObject();
		out.addProperty("success", true);
		for (String key : new String[] {"requires_update", "requires_management", "beacon_name", "campaign_beacon_id",
				"major", "minor", "pending_broadcast_power", "interaction_mode"}) {
			out.add(key, first.get(key));
		}
		out.addProperty("beacon_id", first.get("id").getAsInt());
		return out;
	}

	// E21
	private JsonElement beaconInformation(String fanId, String beaconId, Request r) {
		need("fans", fanId);
		JsonObject beacon = beacon(beaconId)[1];
		String battery = r.field("data[Beacon][last_battery_level]");
		String power = r.field("data[Beacon][last_broadcast_power]");
		if (battery == null || power == null) {
			throw new Failure(400, "Needs data[Beacon][last_battery_level] and data[Beacon][last_broadcast_power]");
		}
		beacon.addProperty("last_battery_level", Integer.parseInt(battery));
		beacon.addProperty("last_broadcast_power", Integer.parseInt(power));
		beacon.addProperty("requires_update", false);
		beacon.addProperty("information_updated", now());
		return success();
	}

	// E22: the pending power is now the beacon's power.
	private JsonElement managementCompleted(String fanId, String beaconId) {
		need("fans", fanId);
		JsonObject beacon = beacon(beaconId)[1];
		if (beacon.has("pending_broadcast_power") && !beacon.get("pending_broadcast_power").isJsonNull()) {
			beacon.add("broadcast_power", beacon.get("pending_broadcast_power"));
		}
		beacon.add("pending_broadcast_power", JsonNull.INSTANCE);
		beacon.addProperty("requires_management", false);
		beacon.addProperty("management_completed", now());
		return success();
	}

	private JsonObject newsFor(JsonObject news, String width) {
		JsonObject copy = counted(news, "news_id");
		copy.addProperty("html_body", str(copy, "html_body").replace("{width}", width));
		return copy;
	}

	/** A copy of a news or event item whose num_comments counts its stored comments. */
	private JsonObject counted(JsonObject item, String field) {
		int count = 0;
		for (JsonObject comment : list("comments")) {
			if (str(item, "id").equals(str(comment, field))) {
				count++;
			}
		}
		JsonObject copy = item.deepCopy();
		copy.addProperty("num_comments", String.valueOf(count));
		return copy;
	}

	/** A copy of an album with store links for the country, holding one song or all of them. */
	private JsonObject albumFor(JsonObject album, String country, String songId) {
		JsonObject copy = album.deepCopy();
		JsonArray songs = new JsonArray();
		for (JsonElement element : copy.getAsJsonArray("Songs")) {
			JsonObject song = element.getAsJsonObject();
			song.addProperty("purchase_url", str(song, "purchase_url").replace("{country}", country.toLowerCase(Locale.ROOT)));
			if (songId == null || songId.equals(str(song, "id"))) {
				songs.add(song);
			}
		}
		copy.add("Songs", songs);
		return copy;
	}

	private JsonObject albumOfSong(String songId) {
		for (JsonObject album : list("albums")) {
			JsonObject copy = albumFor(album, "CA", songId);
			if (copy.getAsJsonArray("Songs").size() > 0) {
				return copy;
			}
		}
		throw new Failure(404, "No song " + songId);
	}

	private JsonObject videoItem(JsonObject video) {
		JsonObject account = _db.getAsJsonObject("youtube_account").deepCopy();
		account.addProperty("numVideos", list("videos").size());
		JsonObject item = wrap("Video", video);
		item.add("YoutubeAccount", account);
		return item;
	}

	/** The campaign and the beacon of a beacon id. */
	private JsonObject[] beacon(String beaconId) {
		for (JsonObject campaign : list("campaigns")) {
			for (JsonElement beacon : campaign.getAsJsonArray("Beacons")) {
				if (beaconId.equals(str(beacon.getAsJsonObject(), "id"))) {
					return new JsonObject[] {campaign, beacon.getAsJsonObject()};
				}
			}
		}
		throw new Failure(404, "No beacon " + beaconId);
	}

	private void checkBand(String band) {
		if (!band.equals(str(_db.getAsJsonObject("band"), "id"))) {
			throw new Failure(404, "No band " + band);
		}
	}

	private JsonObject need(String key, String id) {
		JsonObject found = find(key, "id", id);
		if (found == null) {
			throw new Failure(404, "No " + key + " with id " + id);
		}
		return found;
	}

	private JsonObject find(String key, String field, String value) {
		for (JsonObject item : list(key)) {
			if (value.equals(str(item, field))) {
				return item;
			}
		}
		return null;
	}

	private List<JsonObject> list(String key) {
		List<JsonObject> items = new ArrayList<>();
		for (JsonElement element : _db.getAsJsonArray(key)) {
			items.add(element.getAsJsonObject());
		}
		return items;
	}

	/** The items ordered by timestamp, ascending for order 1 and descending for -1. */
	private List<JsonObject> sorted(String key, int order) {
		List<JsonObject> items = list(key);
		items.sort((a, b) -> order * Long.compare(a.get("timestamp").getAsLong(), b.get("timestamp").getAsLong()));
		return items;
	}

	private String nextId(String key, long first) {
		long max = first - 1;
		for (JsonObject item : list(key)) {
			max = Math.max(max, item.get("id").getAsLong());
		}
		return String.valueOf(max + 1);
	}

	private static JsonArray page(List<JsonObject> items, int page) {
		JsonArray out = new JsonArray();
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < items.size() && i < page * PAGE_SIZE; i++) {
			out.add(items.get(i));
		}
		return out;
	}

	private static JsonObject wrap(String tag, JsonElement value) {
		JsonObject out = new JsonObject();
		out.add(tag, value);
		return out;
	}

	private static JsonObject success() {
		JsonObject out = new JsonObject();
		out.addProperty("success", true);
		return out;
	}

	private static String str(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** Parses a coordinate printed with %f in any locale, so a decimal comma is accepted. */
	private static double coordinate(String text) {
		return Double.parseDouble(text.replace(',', '.'));
	}

	/** Great-circle distance in km. */
	private static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	static String[] match(String text, String regex) {
		Matcher matcher = Pattern.compile(regex).matcher(text);
		if (!matcher.matches()) {
			return null;
		}
		String[] groups = new String[matcher.groupCount() + 1];
		for (int i = 0; i <= matcher.groupCount(); i++) {
			groups[i] = matcher.group(i);
		}
		return groups;
	}

	private byte[] json(JsonElement value, HttpExchange exchange) {
		String host = exchange.getRequestHeaders().getFirst("Host");
		String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
		return GSON.toJson(value).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
	}

	private byte[] error(String message, int status, HttpExchange exchange) {
		JsonObject out = new JsonObject();
		out.addProperty("success", false);
		out.addProperty("error_code", status);
		out.addProperty("message", message);
		return json(out, exchange);
	}
}
