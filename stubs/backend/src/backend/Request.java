package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One HTTP request with its body parsed: form-urlencoded fields (ISO-8859-1, as the app's client
 * sends them) or multipart/form-data text parts and file parts.
 */
final class Request {

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
	private static final Pattern NAME = Pattern.compile("(?<![\\w-])name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
	private static final Pattern PART_TYPE = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)");
	private static final Pattern CHARSET = Pattern.compile("(?i)charset=\"?([\\w-]+)");

	/** A file part of a multipart body. */
	static final class Part {
		final String filename;
		final String type;
		final byte[] bytes;

		Part(String filename, String type, byte[] bytes) {
			this.filename = filename;
			this.type = type;
			this.bytes = bytes;
		}
	}

	final String method;
	final String path;
	final Map<String, String> fields = new HashMap<>();
	final Map<String, Part> files = new HashMap<>();

	Request(HttpExchange exchange) throws IOException {
		method = exchange.getRequestMethod();
		path = exchange.getRequestURI().getPath();
		parseForm(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
		// OAuth parameters travel in the Authorization header: OAuth name="value", ...
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization != null && authorization.startsWith("OAuth ")) {
			parseForm(authorization.substring(6).replace("\"", "").replaceAll(",\\s*", "&"), StandardCharsets.UTF_8);
		}
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		Matcher boundary = BOUNDARY.matcher(type == null ? "" : type);
		if (type != null && type.toLowerCase().startsWith("multipart/form-data") && boundary.find()) {
			parseMultipart(body, ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1));
		} else if (body.length > 0) {
			Matcher charset = CHARSET.matcher(type == null ? "" : type);
			parseForm(new String(body, StandardCharsets.ISO_8859_1), charset.find() ? Charset.forName(charset.group(1)) : StandardCharsets.ISO_8859_1);
		}
	}

	private void parseForm(String form, Charset charset) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(name, charset), URLDecoder.decode(value, charset));
		}
	}

	/** Returns the field's value, or null when it was not sent. */
	String field(String name) {
		return fields.get(name);
	}

	private void parseMultipart(byte[] body, byte[] delimiter) {
		byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			// "--" right after a delimiter closes the body.
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
				return;
			}
			start += 2;
			int next = indexOf(body, delimiter, start);
			int contentStart = indexOf(body, headEnd, start);
			if (next < 0 || contentStart < 0 || contentStart > next) {
				return;
			}
			String head = new String(body, start, contentStart - start, StandardCharsets.ISO_8859_1);
			// The part's content ends with the CRLF that precedes the next delimiter.
			byte[] content = Arrays.copyOfRange(body, contentStart + 4, next - 2);
			Matcher name = NAME.matcher(head);
			if (name.find()) {
				Matcher filename = FILENAME.matcher(head);
				Matcher partType = PART_TYPE.matcher(head);
				String contentType = partType.find() ? partType.group(1).trim() : "application/octet-stream";
				if (filename.find()) {
					files.put(name.group(1), new Part(filename.group(1), contentType, content));
				} else {
					Matcher charset = CHARSET.matcher(head);
					Charset cs = charset.find() ? Charset.forName(charset.group(1)) : StandardCharsets.UTF_8;
					fields.put(name.group(1), new String(content, cs));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
