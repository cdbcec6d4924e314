/*
 * Stand-in for the publisher's feature server (http://f2.adserver.example/feature_server/, the host of
 * GetFSGameStrategy.GET_FULLSCREEN_HOST): a small HTTP server on loopback with a catalogue of its own.
 * It answers the full-screen POST (a game not among installedGames), serves each game's image (a plain
 * PNG it draws), the time (its Date header and body, in seconds) and a more-games page. start() points
 * the JVM's http.proxyHost/http.proxyPort at it, so the app's URLs reach it unchanged.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class FeatureServer {
	/** The catalogue, in the order games are offered. */
	public static final String[] GAMES = { "com.doodlemobile.sample.racer",
			"com.doodlemobile.sample.puzzle", "com.doodlemobile.sample.tower" };
	private static final Color[] COLOURS = { Color.RED, Color.BLUE, Color.MAGENTA };
	private static final String ALL_INSTALLED = "you have installed all fs games.";

	/** The form bodies of the full-screen requests received, oldest first. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer server;

	private FeatureServer(HttpServer server) {
		this.server = server;
	}

	/** Binds loopback on an ephemeral port and points the JVM's HTTP proxy at it. */
	public static FeatureServer start() {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		final FeatureServer fs;
		try {
			fs = new FeatureServer(HttpServer.create(new InetSocketAddress(loopback, 0), 0));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		fs.server.createContext("/feature_server/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				fs.handle(ex);
			}
		});
		fs.server.start();
		System.setProperty("http.proxyHost", loopback.getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(fs.server.getAddress().getPort()));
		return fs;
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String game = path.substring(path.lastIndexOf('/') + 1).replace(".png", "");
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/feature_server/";
		String type = "text/plain";
		byte[] body;
		int status = 200;
		if (path.endsWith("/fullScreen/get.php") && "POST".equals(ex.getRequestMethod())) {
			String form = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			requests.add(form);
			type = "application/json";
			body = fullScreen(parseForm(form), base).getBytes("UTF-8");
		} else if (path.endsWith("/time.php")) {
			body = String.valueOf(System.currentTimeMillis() / 1000).getBytes("UTF-8");
		} else if (path.endsWith("/moregames.php")) {
			type = "text/html";
			StringBuilder html = new StringBuilder("<html><body><h1>More games</h1>");
			for (String g : GAMES)
				html.append("<p><a href=\"market://details?id=").append(g).append("\"><img src=\"")
						.append(base).append("images/").append(g).append(".png\" width=\"160\"/> ")
						.append(g).append("</a></p>");
			body = html.append("</body></html>").toString().getBytes("UTF-8");
		} else if (path.contains("/images/") && index(game) >= 0) {
			type = "image/png";
			body = image(index(game));
		} else {
			status = 404;
			body = "not found".getBytes("UTF-8");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * retcode -1 without deviceId; else the first catalogue game not installed, shown for 2 starts
	 * in all (the first from the network, the next from the app's cache), or the "all installed" message.
	 */
	private static String fullScreen(Map<String, String> form, String base) {
		String deviceId = form.get("deviceId");
		if (deviceId == null || deviceId.isEmpty())
			return "{\"retcode\":-1,\"message\":\"deviceId is missing\"}";
		String installed = form.get("installedGames");
		List<String> installedGames = Arrays.asList((installed == null ? "" : installed).split(","));
		for (int i = 0; i < GAMES.length; i++) {
			if (!installedGames.contains(GAMES[i]))
				return "{\"retcode\":0,\"message\":\"ok\",\"game\":{\"package\":\"" + GAMES[i]
						+ "\",\"image\":\"" + base + "images/" + GAMES[i] + ".png\",\"index\":" + i
						+ ",\"entiretimes\":2}}";
		}
		return "{\"retcode\":1,\"message\":\"" + ALL_INSTALLED + "\"}";
	}

	private static int index(String game) {
		return Arrays.asList(GAMES).indexOf(game);
	}

	/** A 320x200 PNG in the game's own colour. */
	private static byte[] image(int index) throws IOException {
		BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 320; x++)
			for (int y = 0; y < 200; y++)
				img.setRGB(x, y, COLOURS[index].getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> parseForm(String form) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return fields;
	}
}
