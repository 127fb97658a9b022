/*
 * STAND-IN for the ad server, which can't be had here: a JDK HttpServer on this machine, reached
 * through the JVM's http.proxyHost/http.proxyPort (useAsProxy), so the app's placeholder hosts come
 * here. It answers by path, whatever the host: /config, /data, /banner, /top, /apply and /stat serve
 * the document of that name from its data file (stubs/ad-server.json, read at each request), each
 * /img/NAME.png a solid PNG that it makes, and it logs every STAT call with its parameters.
 */
package com.example.servicejar;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class AdServer {
	/** The query of each STAT call, in the order they came. */
	public final List<String> stats = new CopyOnWriteArrayList<>();
	private final File data;
	private final HttpServer server;

	public AdServer(File data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public void useAsProxy() {
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		byte[] body = null;
		try {
			if (path.startsWith("img/")) {
				BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
				int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.7f, 0.8f);
				for (int i = 0; i < 96 * 96; i++) {
					image.setRGB(i % 96, i / 96, rgb);
				}
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				body = png.toByteArray();
			} else {
				if (path.equals("stat")) {
					stats.add(exchange.getRequestURI().getQuery());
					System.out.println("[ad server] STAT " + exchange.getRequestURI().getQuery());
				}
				Object document = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).opt(path);
				body = document == null ? null : document.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}
}
