package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Twitter and Rdio services that the app's account connectors call, under
 * /twitter and /rdio: OAuth 1.0a sign-in (request token, a sign-in page that asks for the user's
 * name and hands the app's callback a verifier, access token), the signed-in user, and for
 * Twitter posting a tweet, retweeting and reading the user's timeline. Tokens and verifiers are
 * checked; signatures are not.
 */
final class OAuthServices {

	private static final long FIRST_TWEET_ID = 1900000000000000001L;

	/** Request token -> {callback, verifier, screen name}. */
	private final Map<String, String[]> _requestTokens = new HashMap<>();
	/** Access token -> screen name. */
	private final Map<String, String> _accessTokens = new HashMap<>();
	private final JsonArray _posted = new JsonArray();
	private final JsonObject _db;
	private int _next = 1;

	OAuthServices(JsonObject db) {
		_db = db;
	}

	/** The answer for a /twitter or /rdio request, or null for any other path. */
	Object route(Request r) {
		String key = r.method + " " + r.path;
		String[] g;
		if ((g = BackendServer.match(key, "POST /(twitter|rdio)/oauth/request_token")) != null) {
			String token = g[1] + "-request-" + _next++;
			_requestTokens.put(token, new String[] {r.field("oauth_callback"), null, null});
			return form("oauth_token", token, "oauth_token_secret", token + "-secret", "oauth_callback_confirmed", "true");
		}
		if (BackendServer.match(key, "GET /(twitter|rdio)/oauth/authorize/?") != null) {
			requestToken(r);
			return html("<form action=\"allow\"><input type=\"hidden\" name=\"oauth_token\" value=\"" + r.field("oauth_token")
					+ "\">Name <input name=\"screen_name\"> <input type=\"submit\" value=\"Authorize app\"></form>");
		}
		if (BackendServer.match(key, "GET /(twitter|rdio)/oauth/allow") != null) {
			String[] request = requestToken(r);
			String name = r.field("screen_name");
			if (name == null || !name.matches("\\w+")) {
				throw new BackendServer.Failure(400, "A name of letters, digits and _ is needed");
			}
			request[1] = "verifier-" + _next++;
			request[2] = name;
			return html("<a href=\"" + request[0] + "?oauth_token=" + r.field("oauth_token") + "&oauth_verifier=" + request[1]
					+ "\">Back to the app</a>");
		}
		if ((g = BackendServer.match(key, "POST /(twitter|rdio)/oauth/access_token")) != null) {
			String[] request = requestToken(r);
			if (request[1] == null || !request[1].equals(r.field("oauth_verifier"))) {
				throw new BackendServer.Failure(401, "Wrong verifier");
			}
			_requestTokens.remove(r.field("oauth_token"));
			String token = g[1] + "-access-" + _next++;
			_accessTokens.put(token, request[2]);
			return form("oauth_token", token, "oauth_token_secret", token + "-secret", "user_id", userId(request[2]), "screen_name", request[2]);
		}
		if (BackendServer.match(key, "GET /twitter/1\\.1/account/verify_credentials\\.json") != null) {
			String name = user(r);
			JsonObject user = new JsonObject();
			user.addProperty("id_str", userId(name));
			user.addProperty("screen_name", name);
			user.addProperty("name", name);
			user.addProperty("profile_image_url", "{base}/media/twitter-" + name + ".png");
			return user;
		}
		if (BackendServer.match(key, "POST /twitter/1\\.1/statuses/update\\.json") != null) {
			String text = r.field("status");
			if (text == null || text.isEmpty()) {
				throw new BackendServer.Failure(403, "Missing status");
			}
			return post(user(r), text, null);
		}
		if ((g = BackendServer.match(key, "POST /twitter/1\\.1/statuses/retweet/(\\d+)\\.json")) != null) {
			String name = user(r);
			JsonObject original = tweet(g[1]);
			if (original == null) {
				throw new BackendServer.Failure(404, "No tweet " + g[1]);
			}
			return post(name, "RT " + original.get("text").getAsString(), original);
		}
		if (BackendServer.match(key, "GET /twitter/1\\.1/statuses/user_timeline\\.json") != null) {
			String name = user(r);
			JsonArray timeline = new JsonArray();
			for (JsonElement tweet : _posted) {
				if (tweet.getAsJsonObject().get("from_user").getAsString().equals(name)) {
					timeline.add(tweet);
				}
			}
			return timeline;
		}
		if (BackendServer.match(key, "POST /rdio/1/?") != null) {
			String name = user(r);
			if (!"currentUser".equals(r.field("method"))) {
				throw new BackendServer.Failure(400, "Unknown method " + r.field("method"));
			}
			JsonObject user = new JsonObject();
			user.addProperty("key", "s" + userId(name));
			user.addProperty("firstName", name);
			user.addProperty("lastName", "");
			user.addProperty("username", name);
			user.addProperty("icon", "{base}/media/rdio-" + name + ".png");
			JsonObject out = new JsonObject();
			out.addProperty("status", "ok");
			out.add("result", user);
			return out;
		}
		return null;
	}

	private String[] requestToken(Request r) {
		String[] request = _requestTokens.get(r.field("oauth_token"));
		if (request == null) {
			throw new BackendServer.Failure(401, "Unknown request token");
		}
		return request;
	}

	/** The screen name of the access token the request is signed with. */
	private String user(Request r) {
		String name = _accessTokens.get(r.field("oauth_token"));
		if (name == null) {
			throw new BackendServer.Failure(401, "Invalid or expired token");
		}
		return name;
	}

	private JsonObject post(String name, String text, JsonObject retweeted) {
		JsonObject tweet = new JsonObject();
		tweet.addProperty("id_str", String.valueOf(FIRST_TWEET_ID + _posted.size()));
		tweet.addProperty("from_user", name);
		tweet.addProperty("text", text);
		if (retweeted != null) {
			tweet.add("retweeted_status", retweeted);
		}
		_posted.add(tweet);
		return tweet;
	}

	private JsonObject tweet(String id) {
		for (String list : new String[] {"fan_tweets", "band_tweets"}) {
			for (JsonElement tweet : _db.getAsJsonArray(list)) {
				if (tweet.getAsJsonObject().get("id_str").getAsString().equals(id)) {
					return tweet.getAsJsonObject();
				}
			}
		}
		for (JsonElement tweet : _posted) {
			if (tweet.getAsJsonObject().get("id_str").getAsString().equals(id)) {
				return tweet.getAsJsonObject();
			}
		}
		return null;
	}

	private static String userId(String name) {
		return String.valueOf(name.hashCode() & 0x7fffffff);
	}

	private static Request.Part form(String... pairs) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			out.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
		}
		return new Request.Part("form", "application/x-www-form-urlencoded", out.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Request.Part html(String body) {
		return new Request.Part("page", "text/html; charset=utf-8", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}
}
