package com.garsaza.watermark.host.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.net.URI;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the app's own server (see {@link WatermarkServer}): reads a video
 * watch page that carries its player response (ytInitialPlayerResponse: video details, muxed and
 * adaptive streams, caption tracks) and answers it in the shape of the app's RemoveResponse for
 * platform "youtube": y_videos (video-only adaptive streams with has_audio 0), y_audios,
 * y_images (the thumbnails), y_texts (the caption tracks, timed-text XML) and the title, cover
 * and duration.
 */
final class YouTubePage {

    private static final Pattern PLAYER = Pattern.compile("ytInitialPlayerResponse\\s*=\\s*");
    private static final Pattern MIME = Pattern.compile("(video|audio)/([a-z0-9]+)(?:;\\s*codecs=\"([^\".,]+))?");

    private YouTubePage() {
    }

    /** The page's streams, or null when the page holds no player response. */
    static JsonObject extract(String html, URI base) {
        Matcher start = PLAYER.matcher(html);
        if (!start.find()) {
            return null;
        }
        JsonReader reader = new JsonReader(new StringReader(html.substring(start.end())));
        reader.setLenient(true);
        JsonObject player = JsonParser.parseReader(reader).getAsJsonObject();
        JsonObject details = object(player, "videoDetails");
        JsonObject streaming = object(player, "streamingData");
        JsonArray videos = new JsonArray();
        JsonArray audios = new JsonArray();
        for (String key : new String[]{"formats", "adaptiveFormats"}) {
            for (JsonElement element : array(streaming, key)) {
                JsonObject format = element.getAsJsonObject();
                Matcher mime = MIME.matcher(text(format, "mimeType"));
                if (!mime.find()) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.addProperty("url", base.resolve(text(format, "url")).toString());
                item.addProperty("format", mime.group(3) == null ? "" : mime.group(3));
                item.addProperty("size", number(format, "contentLength"));
                if (mime.group(1).equals("video")) {
                    item.addProperty("type", mime.group(2));
                    item.addProperty("has_audio", key.equals("formats") ? 1 : 0);
                    item.addProperty("width", number(format, "width"));
                    item.addProperty("height", number(format, "height"));
                    item.addProperty("quality", text(format, "qualityLabel"));
                    item.addProperty("quality_ext", text(format, "qualityLabel"));
                    videos.add(item);
                } else {
                    item.addProperty("type", mime.group(2).equals("webm") ? "weba" : "m4a");
                    item.addProperty("has_audio", 1);
                    item.addProperty("quality", number(format, "bitrate") / 1000 + "kbps");
                    item.addProperty("quality_ext", text(format, "audioQuality"));
                    item.addProperty("language", text(object(format, "audioTrack"), "displayName"));
                    audios.add(item);
                }
            }
        }
        JsonArray images = new JsonArray();
        String cover = "";
        for (JsonElement element : array(object(details, "thumbnail"), "thumbnails")) {
            JsonObject thumbnail = element.getAsJsonObject();
            cover = base.resolve(text(thumbnail, "url")).toString();
            JsonObject item = new JsonObject();
            item.addProperty("url", cover);
            item.addProperty("width", number(thumbnail, "width"));
            item.addProperty("height", number(thumbnail, "height"));
            item.addProperty("quality", number(thumbnail, "width") + "x" + number(thumbnail, "height"));
            String path = cover.split("[?#]")[0].toLowerCase(Locale.ROOT);
            item.addProperty("type", path.endsWith(".png") ? "png" : path.endsWith(".webp") ? "webp" : "jpg");
            images.add(item);
        }
        JsonArray texts = new JsonArray();
        JsonObject captions = object(object(player, "captions"), "playerCaptionsTracklistRenderer");
        for (JsonElement element : array(captions, "captionTracks")) {
            JsonObject track = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("url", base.resolve(text(track, "baseUrl")).toString());
            item.addProperty("type", "srt");
            String name = text(object(track, "name"), "simpleText");
            item.addProperty("language", name.isEmpty() ? text(track, "languageCode") : name);
            texts.add(item);
        }
        if (videos.isEmpty() && audios.isEmpty() && images.isEmpty()) {
            return null;
        }
        JsonObject data = new JsonObject();
        data.addProperty("platform", "youtube");
        data.addProperty("y_title", text(details, "title"));
        data.addProperty("y_cover", cover);
        data.addProperty("y_duration", number(details, "lengthSeconds"));
        data.add("y_videos", videos);
        data.add("y_audios", audios);
        data.add("y_images", images);
        data.add("y_texts", texts);
        return data;
    }

    private static JsonObject object(JsonObject parent, String key) {
        JsonElement value = parent == null ? null : parent.get(key);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
    }

    private static JsonArray array(JsonObject parent, String key) {
        JsonElement value = parent.get(key);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    private static String text(JsonObject parent, String key) {
        JsonElement value = parent.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static long number(JsonObject parent, String key) {
        try {
            return Long.parseLong(text(parent, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
