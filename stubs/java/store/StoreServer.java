/*
 * Stand-in for the magazine store server (store.php and its cover images),
 * which can't be had here. Serves the magazine folders under a root folder on
 * 127.0.0.1, computing every answer from them on each request. Root layout:
 * <magazine id>/<issue id>/issue.json (product_id, name, sub_title, price, date),
 * .../cover/*.png and .../MagazineContents/ (the issue; meta.json has version_date).
 */
package store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StoreServer {

	private final File magazinesRoot;
	private HttpServer server;

	public StoreServer(File magazinesRoot) {
		this.magazinesRoot = magazinesRoot;
	}

	/** the shipped data folder, relative to the project root */
	public static File dataRoot() {
		return new File("stubs/store/magazines");
	}

	/** binds 127.0.0.1 on a free port and returns "http://127.0.0.1:<port>/" */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			String action = path.equals("/store.php") ? query.get("action") : null;
			File issue = "download".equals(action) ? findIssue(query.get("magazine_id"), query.get("product_id")) : null;
			File file = path.startsWith("/magazines/") ? new File(magazinesRoot, path.substring("/magazines/".length())) : null;
			if ("list".equals(action)) {
				send(exchange, "application/json; charset=utf-8",
						list(query.get("magazine_id")).getBytes(StandardCharsets.UTF_8));
			} else if (issue != null) {
				send(exchange, "application/zip", zip(new File(issue, "MagazineContents")));
			} else if (file != null && file.isFile()) {
				String type = URLConnection.guessContentTypeFromName(file.getName());
				send(exchange, type != null ? type : "application/octet-stream", Files.readAllBytes(file.toPath()));
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		} finally {
			exchange.close();
		}
	}

	private String list(String magazineId) throws IOException {
		File[] issues = issues(magazineId);
		if (issues == null) {
			return "{\"status\":\"error\",\"data\":[]}";
		}
		// keyed by date, so the issues come oldest first
		Map<String, String> entries = new TreeMap<String, String>();
		for (File issue : issues) {
			String info = read(new File(issue, "issue.json"));
			String cover = "magazines/" + magazineId + "/" + issue.getName() + "/cover/";
			String[] fields = { "id", issue.getName(),
					"product_id", value(info, "product_id"),
					"name", value(info, "name"),
					"sub_title", value(info, "sub_title"),
					"thumb_portrait_small", cover + "portrait_small.png",
					"thumb_portrait_large", cover + "portrait_large.png",
					"thumb_landscape_small", cover + "landscape_small.png",
					"thumb_landscape_large", cover + "landscape_large.png",
					"price", value(info, "price"),
					"date", value(info, "date"),
					"version_date", value(read(new File(issue, "MagazineContents/meta.json")), "version_date") };
			StringBuilder entry = new StringBuilder();
			for (int k = 0; k < fields.length; k += 2) {
				// the values are JSON string contents already (read raw from the files)
				entry.append(k == 0 ? "{\"" : ",\"").append(fields[k]).append("\":\"").append(fields[k + 1]).append('"');
			}
			entries.put(value(info, "date") + "/" + issue.getName(), entry.append('}').toString());
		}
		return "{\"status\":\"success\",\"data\":[" + String.join(",", entries.values()) + "]}";
	}

	/** the issue folders of a magazine, or null for an unknown magazine */
	private File[] issues(String magazineId) {
		return magazineId == null ? null : new File(magazinesRoot, magazineId).listFiles(File::isDirectory);
	}

	private File findIssue(String magazineId, String productId) throws IOException {
		File[] issues = issues(magazineId);
		for (File issue : issues != null ? issues : new File[0]) {
			if (value(read(new File(issue, "issue.json")), "product_id").equals(productId)) {
				return issue;
			}
		}
		return null;
	}

	/** the folder zipped, entries relative to it, folders before their files */
	private static byte[] zip(File folder) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			addToZip(zip, folder, "");
		}
		return bytes.toByteArray();
	}

	private static void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
		File[] files = folder.listFiles();
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) {
				zip.putNextEntry(new ZipEntry(prefix + file.getName() + "/"));
				zip.closeEntry();
				addToZip(zip, file, prefix + file.getName() + "/");
			} else {
				zip.putNextEntry(new ZipEntry(prefix + file.getName()));
				Files.copy(file.toPath(), zip);
				zip.closeEntry();
			}
		}
	}

	/** a 200 answer with its Content-Length */
	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static String read(File file) throws IOException {
		return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	/** a string value of a flat JSON object, "" when missing */
	private static String value(String json, String key) {
		Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
		return m.find() ? m.group(1) : "";
	}
}
