package com.dravoro.market;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the maker's voice server and its directory, which can't be had. A small HTTP server
 * on 127.0.0.1, on a free port, answering the way BestaPlayRealVoice reads it:
 * POST /market/getApDirectory.jsp gives "bestamarket", the base URL, then ";".
 * POST /GetVoiceData.jsp (form fields index, voicetype, langtype, machineType, functionName) gives
 * "bestamarket", one type byte (1 MP3, 2 VOX) and the clip's bytes as they are;
 * a clip it does not hold gets an answer without that header.
 * Clips are the files folder/voicetype/langtype/key.mp3 or key.vox, where key is the index for
 * GetDataViaIndex and the filtered text for GetDataViaText (lower case, every run of other
 * characters than a-z and 0-9 one space, no space at either end), e.g. folder/0/0/thanks.vox.
 */
public class VoiceServer {
	private static final String HEADER = "bestamarket";

	private final File folder;
	private HttpServer server;

	public VoiceServer(File folder) {
		this.folder = folder;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/market/getApDirectory.jsp", ex -> reply(ex, HEADER + getBaseUrl() + ";"));
		server.createContext("/GetVoiceData.jsp", ex -> reply(ex, voiceData(form(ex))));
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public String getDirectoryUrl() {
		return getBaseUrl() + "/market/getApDirectory.jsp";
	}

	private String voiceData(Map<String, String> f) throws IOException {
		String key = f.get("index");
		if ("GetDataViaText".equals(f.get("functionName"))) {
			key = key.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", " ").trim();
		}
		File dir = new File(folder, f.get("voicetype") + "/" + f.get("langtype"));
		String[] types = {"", ".mp3", ".vox"};
		for (int type = 1; type < types.length; type++) {
			File clip = new File(dir, key + types[type]);
			if (clip.isFile()) {
				StringBuilder s = new StringBuilder(HEADER).append((char) type);
				for (byte b : Files.readAllBytes(clip.toPath())) {
					s.append((char) (b & 0xff));
				}
				return s.toString();
			}
		}
		return "no voice data";
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> f = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				f.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return f;
	}

	private static void reply(HttpExchange ex, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.ISO_8859_1);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
