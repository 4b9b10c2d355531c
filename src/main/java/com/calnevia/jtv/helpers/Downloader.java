package com.calnevia.jtv.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calnevia.jtv.listeners.DownloaderListener;
import com.calnevia.jtv.listeners.NetworkListener;
import com.calnevia.jtv.listeners.TeleListener;
import com.calnevia.jtv.model.Station;
import com.calnevia.jtv.model.StreamType;
import com.calnevia.jtv.model.TabCategory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches the station lists and the TELE and GL stream links over HTTP. Requests run off the main
 * thread and every listener is called on the main thread, since callers touch views.
 */
public class Downloader {
    private static final Downloader instance = new Downloader();
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final int TIMEOUT_MILLIS = 10000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The last lists fetched from the main and the other router; a failed fetch keeps them.
     */
    private ArrayList<Station> mainStations = new ArrayList<>();
    private ArrayList<Station> otherStations = new ArrayList<>();

    public Downloader() {
    }

    public static Downloader getInstance() {
        return instance;
    }

    /**
     * Fetches the main list (SARASARI, OSTANI and MAHVARE). Every caller asks for a fresh fetch and
     * passes false for fromCache.
     */
    public void getStations(Context context, DownloaderListener listener, boolean fromCache) {
        fetchStations(SettingsServices.getMainRouter(), false, listener);
    }

    /**
     * Fetches the OTHERS list.
     */
    public void getOtherStations(Context context, DownloaderListener listener) {
        fetchStations(SettingsServices.getOtherRouter(), true, listener);
    }

    /**
     * The kept stations of one category; empty before any fetch.
     */
    public ArrayList<Station> getStationsByTabCategory(TabCategory tabCategory) {
        ArrayList<Station> result = new ArrayList<>();
        for (Station station : allStations()) {
            if (station.type == tabCategory) result.add(station);
        }
        return result;
    }

    /**
     * The kept stations whose id is among the favorites in the settings.
     */
    public ArrayList<Station> getFavoriteStations() {
        ArrayList<String> favorites = SettingsServices.getFavorites();
        ArrayList<Station> result = new ArrayList<>();
        for (Station station : allStations()) {
            if (favorites.contains(station.id)) result.add(station);
        }
        return result;
    }

    /**
     * Asks the tele router for the tele user server and stores it in the settings.
     */
    public void getTeleRoutes(Context context, NetworkListener listener) {
        executor.execute(() -> {
            try {
                String server = new JSONObject(fetch(SettingsServices.getTeleRouter())).getString("server");
                mainHandler.post(() -> {
                    SettingsServices.setTeleUserServer(server);
                    listener.onSuccess();
                });
            } catch (Exception e) {
                mainHandler.post(() -> listener.onError("Tele routes not loaded: " + e));
            }
        });
    }

    /**
     * Asks the tele user server for channel id's link, which is taken relative to the station's
     * stream URL.
     */
    public void getTeleChannelLinks(Context context, String server, String id, String streamURL, TeleListener listener) {
        executor.execute(() -> {
            try {
                String link = fetchLink(server + "/channels/" + URLEncoder.encode(id, "UTF-8"), streamURL);
                mainHandler.post(() -> listener.onTeleParsed(link));
            } catch (Exception e) {
                mainHandler.post(listener::onChannelLinkFailure);
            }
        });
    }

    /**
     * Asks the GL router, with the GL API key and password, for channel id's link, which is taken
     * relative to the station's video URL.
     */
    public void getGLChannelLinks(Context context, String router, String id, TeleListener listener, String videoURL) {
        executor.execute(() -> {
            try {
                String link = fetchLink(router + "?id=" + URLEncoder.encode(id, "UTF-8")
                        + "&key=" + URLEncoder.encode(SettingsServices.getGlAPIKey(), "UTF-8")
                        + "&pass=" + URLEncoder.encode(SettingsServices.getGlAPIPassword(), "UTF-8"), videoURL);
                mainHandler.post(() -> listener.onGLParsed(link));
            } catch (Exception e) {
                mainHandler.post(listener::onChannelLinkFailure);
            }
        });
    }

    /**
     * Keeps the fetched list as the main or the other list, then hands it on.
     */
    private void fetchStations(String url, boolean others, DownloaderListener listener) {
        executor.execute(() -> {
            try {
                ArrayList<Station> stations = parseStations(fetch(url));
                mainHandler.post(() -> {
                    if (others) otherStations = stations;
                    else mainStations = stations;
                    listener.onParsed(stations);
                });
            } catch (Exception e) {
                mainHandler.post(() -> listener.onError("Stations not loaded from " + url + ": " + e));
            }
        });
    }

    private ArrayList<Station> allStations() {
        ArrayList<Station> all = new ArrayList<>(mainStations);
        all.addAll(otherStations);
        return all;
    }

    /**
     * An empty link, the server having none for the channel, is handed on as it is.
     */
    private static String fetchLink(String url, String baseURL) throws Exception {
        String link = new JSONObject(fetch(url)).getString("link");
        return link.isEmpty() ? link : new URL(new URL(baseURL), link).toString();
    }

    private static ArrayList<Station> parseStations(String json) throws Exception {
        JSONArray array = new JSONArray(json);
        ArrayList<Station> stations = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            stations.add(new Station(o.getString("name"), o.optString("streamURL"), o.optString("streamURLHD"),
                    o.getString("id"), o.optString("logoURL"), o.optString("desc"), o.optBoolean("isLink", false),
                    o.has("type") ? TabCategory.valueOf(o.getString("type")) : null,
                    o.has("streamType") ? StreamType.valueOf(o.getString("streamType")) : null));
        }
        return stations;
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code + " from " + url);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
                return out.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
