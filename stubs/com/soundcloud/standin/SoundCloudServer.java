// A small stand-in for the SoundCloud API, which can't be had here: an HTTP server on 127.0.0.1
// over the invented tracks of catalogue.json. It answers the two calls the app makes, GET /charts
// (genre charts, V2 host) and GET /users/user-0/tracks (text search, V1 host), with JSON shaped as
// SoundCloud's; start() points Config's two hosts at it through system properties.
package com.soundcloud.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class SoundCloudServer {

    /** serializeNulls so that artwork_url and next_href come out as null, as SoundCloud sends them. */
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final String GENRE_PREFIX = "soundcloud:genres:";

    private static String baseUrl;
    private static List<Entry> catalogue;

    /** One catalogue line; genre is the slug, e.g. "danceedm". */
    private static class Entry {
        int id;
        String title;
        String username;
        String genre;
        int favoritings_count;
        int likes_count;
        int playback_count;
        int duration;
    }

    private SoundCloudServer() {
    }

    /**
     * Starts the server once (later calls return the same URL), sets the system properties
     * soundcloud.api.url and soundcloud.api.v2.url to its base URL and returns that URL.
     */
    public static synchronized String start() {
        if (baseUrl != null) {
            return baseUrl;
        }
        try {
            Reader in = new InputStreamReader(SoundCloudServer.class.getResourceAsStream("catalogue.json"), "UTF-8");
            catalogue = Arrays.asList(GSON.fromJson(in, Entry[].class));
            in.close();
            final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    Object answer = "GET".equals(exchange.getRequestMethod())
                            ? answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()))
                            : null;
                    byte[] body = GSON.toJson(answer != null ? answer : Collections.singletonMap("error", "404 - Not Found")).getBytes("UTF-8");
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                    exchange.sendResponseHeaders(answer != null ? 200 : 404, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    exchange.close();
                }
            });
            // The dispatcher thread inherits daemon status from the thread that starts it, so a
            // daemon starter keeps the server from holding the JVM open.
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    server.start();
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("SoundCloud stand-in could not start", e);
        }
        System.setProperty("soundcloud.api.url", baseUrl);
        System.setProperty("soundcloud.api.v2.url", baseUrl);
        return baseUrl;
    }

    /** The response body for a GET, or null for 404. */
    private static Object answer(String path, Map<String, String> params) {
        int limit = params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : 50;
        List<Object> collection = new ArrayList<>();
        if ("/charts".equals(path)) {
            String kind = params.get("kind");
            String genre = params.get("genre");
            if (!("top".equals(kind) || "trending".equals(kind)) || genre == null || !genre.startsWith(GENRE_PREFIX)) {
                return null;
            }
            String slug = genre.substring(GENRE_PREFIX.length());
            List<Entry> chart = new ArrayList<>();
            for (Entry e : catalogue) {
                // all-music is the chart over every genre, as on SoundCloud.
                if (slug.equals(e.genre) || "all-music".equals(slug)) {
                    chart.add(e);
                }
            }
            final boolean top = "top".equals(kind);
            Collections.sort(chart, new Comparator<Entry>() {
                @Override
                public int compare(Entry a, Entry b) {
                    return top ? Integer.compare(b.playback_count, a.playback_count)
                            : Integer.compare(b.likes_count, a.likes_count);
                }
            });
            for (Entry e : chart.subList(0, Math.min(limit, chart.size()))) {
                collection.add(Collections.singletonMap("track", track(e)));
            }
        } else if ("/users/user-0/tracks".equals(path)) {
            String q = params.containsKey("q") ? params.get("q").toLowerCase(Locale.ROOT) : "";
            for (Entry e : catalogue) {
                if (collection.size() < limit && (e.title.toLowerCase(Locale.ROOT).contains(q)
                        || e.username.toLowerCase(Locale.ROOT).contains(q))) {
                    collection.add(track(e));
                }
            }
        } else {
            return null;
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("collection", collection);
        page.put("next_href", null);
        return page;
    }

    /** A catalogue entry as SoundCloud's track JSON. */
    private static Map<String, Object> track(Entry e) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("id", e.id);
        t.put("title", e.title);
        t.put("stream_url", baseUrl + "/tracks/" + e.id + "/stream");
        t.put("artwork_url", null);
        t.put("favoritings_count", e.favoritings_count);
        t.put("likes_count", e.likes_count);
        t.put("playback_count", e.playback_count);
        t.put("duration", e.duration);
        t.put("uri", baseUrl + "/tracks/" + e.id);
        t.put("user", Collections.singletonMap("username", e.username));
        return t;
    }

    /** Decodes a raw query string into its parameters. */
    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }
}
