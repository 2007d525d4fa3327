/*
 * Fetches one page and first lets YouTubePage read it. Otherwise it scans the page's tags, then
 * its bare addresses, into ordered video, image and audio collections, and toJson shapes those
 * into the reply. A video entry of null marks a source that was already folded into another video.
 */
package com.garsaza.watermark.host.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The link extraction of the stand-in for the app's own server (see {@link WatermarkServer}):
 * fetches a shared page and collects the video, image and audio links it holds (video, source,
 * img and audio tags, og: meta tags, links and bare addresses ending in a media extension), in the
 * shape of the app's RemoveResponse. A link that is itself a media file answers as that one item.
 * A watch page with a player response is read by {@link YouTubePage}.
 */
final class MediaPage {

    private static final Pattern TAG = Pattern.compile("<\\s*(/?)\\s*([a-zA-Z][a-zA-Z0-9:-]*)([^>]*)>");
    private static final Pattern ATTR = Pattern.compile(
            "([a-zA-Z_:][-a-zA-Z0-9_:.]*)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))");
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern BARE_URL = Pattern.compile(
            "https?://[^\\s\"'<>\\\\]+?\\.(?:mp4|m4v|mov|webm|jpe?g|png|gif|webp|mp3|m4a|aac|wav)(?:\\?[^\\s\"'<>\\\\]*)?",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern QUALITY = Pattern.compile("(\\d{3,4})");
    private static final String[] VIDEO_EXT = {".mp4", ".m4v", ".mov", ".webm"};
    private static final String[] IMAGE_EXT = {".jpg", ".jpeg", ".png", ".gif", ".webp"};
    private static final String[] AUDIO_EXT = {".mp3", ".m4a", ".aac", ".wav"};

    /** One video: its standard link, and an HD link when the page offers a higher quality. */
    private static final class Video {
        String url;
        String hdUrl = "";
        String cover = "";
    }

    private final Map<String, Video> videos = new LinkedHashMap<>();
    private final Set<String> images = new LinkedHashSet<>();
    private final Set<String> audios = new LinkedHashSet<>();
    private String title = "";
    private String description = "";
    private String ogImage = "";
    private int duration;

    private MediaPage() {
    }

    /**
     * Fetches the page at url and reads its media links. Throws IOException when the page can't
     * be fetched, answers an error status, or holds no media.
     */
    static JsonObject extract(HttpClient client, String url, String referer) throws IOException, InterruptedException {
        String link = url.trim();
        if (!link.startsWith("http://") && !link.startsWith("https://")) {
            link = "http://" + link;
        }
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(link))
                .timeout(Duration.ofSeconds(15))
                .header("User-Agent", "Mozilla/5.0 (Linux; Android 14) Mobile")
                .GET();
        if (referer != null && !referer.isEmpty()) {
            request.header("Referer", referer);
        }
        HttpResponse<String> response = client.send(request.build(), info -> {
            String type = info.headers().firstValue("Content-Type").orElse("");
            if (isMediaType(type)) {
                return HttpResponse.BodySubscribers.replacing("");
            }
            return HttpResponse.BodySubscribers.ofString(charsetOf(type));
        });
        if (response.statusCode() / 100 != 2) {
            throw new IOException("page answered HTTP " + response.statusCode());
        }
        MediaPage page = new MediaPage();
        URI base = response.uri();
        String type = response.headers().firstValue("Content-Type").orElse("").toLowerCase(Locale.ROOT);
        if (isMediaType(type)) {
            page.add(type.startsWith("video/") ? "video" : type.startsWith("image/") ? "image" : "audio",
                    base.toString());
        } else {
            JsonObject player = YouTubePage.extract(response.body(), base);
            if (player != null) {
                return player;
            }
            page.parse(response.body(), base);
        }
        if (page.videos.values().stream().noneMatch(Objects::nonNull) && page.images.isEmpty() && page.audios.isEmpty()) {
            throw new IOException("no media on the page");
        }
        return page.toJson();
    }

    private static boolean isMediaType(String contentType) {
        String type = contentType.toLowerCase(Locale.ROOT);
        return type.startsWith("video/") || type.startsWith("image/") || type.startsWith("audio/");
    }

    private static Charset charsetOf(String contentType) {
        int index = contentType.toLowerCase(Locale.ROOT).indexOf("charset=");
        if (index >= 0) {
            try {
                return Charset.forName(contentType.substring(index + 8).replace("\"", "").split(";")[0].trim());
            } catch (RuntimeException ignored) {
                // An unknown charset name falls back to UTF-8.
            }
        }
        return StandardCharsets.UTF_8;
    }

    private void parse(String html, URI base) {
        Matcher titleMatcher = TITLE.matcher(html);
        if (titleMatcher.find()) {
            title = unescape(titleMatcher.group(1)).trim();
        }
        String open = null;
        Video video = null;
        List<String[]> sources = new ArrayList<>();
        Matcher tag = TAG.matcher(html);
        while (tag.find()) {
            boolean closing = !tag.group(1).isEmpty();
            String name = tag.group(2).toLowerCase(Locale.ROOT);
            Map<String, String> attrs = attributes(tag.group(3));
            if (closing) {
                if (name.equals("video") && video != null) {
                    addVideo(video, sources);
                    video = null;
                }
                if (name.equals(open)) {
                    open = null;
                }
                continue;
            }
            String src = resolve(base, attrs.get("src"));
            switch (name) {
                case "video":
                    if (video != null) {
                        addVideo(video, sources);
                    }
                    video = new Video();
                    video.cover = nonNull(resolve(base, attrs.get("poster")));
                    sources.clear();
                    if (src != null) {
                        sources.add(new String[]{src, qualityText(attrs)});
                    }
                    open = "video";
                    break;
                case "audio":
                    add("audio", src);
                    open = "audio";
                    break;
                case "source":
                    if ("video".equals(open) && video != null && src != null) {
                        sources.add(new String[]{src, qualityText(attrs)});
                    } else if ("audio".equals(open)) {
                        add("audio", src);
                    } else {
                        add(kindOf(src), src);
                    }
                    break;
                case "img":
                    if (src != null && !src.toLowerCase(Locale.ROOT).matches(".*\\.(svg|ico)(\\?.*)?")) {
                        images.add(src);
                    }
                    break;
                case "a":
                    String href = resolve(base, attrs.get("href"));
                    add(kindOf(href), href);
                    break;
                case "meta":
                    meta(attrs, base);
                    break;
                default:
                    break;
            }
        }
        if (video != null) {
            addVideo(video, sources);
        }
        Matcher bare = BARE_URL.matcher(html.replace("\\/", "/"));
        while (bare.find()) {
            String url = unescape(bare.group());
            add(kindOf(url), url);
        }
    }

    private void meta(Map<String, String> attrs, URI base) {
        String key = attrs.containsKey("property") ? attrs.get("property") : attrs.get("name");
        String content = attrs.get("content");
        if (key == null || content == null) {
            return;
        }
        switch (key.toLowerCase(Locale.ROOT)) {
            case "og:video":
            case "og:video:url":
            case "og:video:secure_url":
                add("video", resolve(base, content));
                break;
            case "og:image":
            case "og:image:url":
                String image = resolve(base, content);
                if (image != null) {
                    images.add(image);
                    if (ogImage.isEmpty()) {
                        ogImage = image;
                    }
                }
                break;
            case "og:audio":
                add("audio", resolve(base, content));
                break;
            case "og:title":
                title = unescape(content).trim();
                break;
            case "og:description":
            case "description":
                if (description.isEmpty()) {
                    description = unescape(content).trim();
                }
                break;
            case "og:video:duration":
            case "video:duration":
                try {
                    duration = Integer.parseInt(content.trim());
                } catch (NumberFormatException ignored) {
                    // A duration that is not a number is left out.
                }
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the lowest quality source as the video and the highest, from 720 up, as its HD link.
     * The element's other sources are marked as seen, so they don't come back as videos of their own.
     */
    private void addVideo(Video video, List<String[]> sources) {
        if (sources.isEmpty()) {
            return;
        }
        String low = sources.get(0)[0];
        String high = null;
        int lowQuality = Integer.MAX_VALUE;
        int highQuality = 0;
        for (String[] source : sources) {
            int quality = quality(source[1]);
            if (quality > 0 && quality < lowQuality) {
                lowQuality = quality;
                low = source[0];
            }
            if (quality > highQuality) {
                highQuality = quality;
                high = source[0];
            }
        }
        Video known = videos.get(low);
        if (known != null) {
            // Already found through a meta tag: the element adds its poster and HD link.
            known.cover = known.cover.isEmpty() ? video.cover : known.cover;
            video = known;
        }
        video.url = low;
        if (high != null && highQuality >= 720 && !high.equals(low)) {
            video.hdUrl = high;
        }
        videos.put(low, video);
        for (String[] source : sources) {
            if (!source[0].equals(low)) {
                videos.put(source[0], null);
            }
        }
    }

    private void add(String kind, String url) {
        if (kind == null || url == null) {
            return;
        }
        switch (kind) {
            case "video":
                if (!videos.containsKey(url)) {
                    Video video = new Video();
                    video.url = url;
                    videos.put(url, video);
                }
                break;
            case "image":
                images.add(url);
                break;
            case "audio":
                audios.add(url);
                break;
            default:
                break;
        }
    }

    private JsonObject toJson() {
        String cover = ogImage.isEmpty() && !images.isEmpty() ? images.iterator().next() : ogImage;
        JsonObject data = new JsonObject();
        JsonArray videoArray = new JsonArray();
        for (Video video : videos.values()) {
            if (video == null) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("video", video.url);
            item.addProperty("video_hd", video.hdUrl);
            item.addProperty("cover", video.cover.isEmpty() ? cover : video.cover);
            item.addProperty("title", title);
            item.addProperty("duration", duration);
            item.addProperty("type", extension(video.url, "mp4"));
            item.addProperty("quality", video.hdUrl.isEmpty() ? "" : "hd");
            videoArray.add(item);
        }
        JsonArray imageArray = new JsonArray();
        for (String image : images) {
            JsonObject item = new JsonObject();
            item.addProperty("cover_url", image);
            item.addProperty("download_url", image);
            item.addProperty("title", title);
            imageArray.add(item);
        }
        JsonArray audioArray = new JsonArray();
        for (String audio : audios) {
            JsonObject item = new JsonObject();
            item.addProperty("audio", audio);
            item.addProperty("cover", cover);
            item.addProperty("title", title);
            item.addProperty("duration", duration);
            item.addProperty("type", extension(audio, "mp3"));
            audioArray.add(item);
        }
        JsonArray texts = new JsonArray();
        if (!description.isEmpty()) {
            texts.add(description);
        }
        if (!title.isEmpty() && !title.equals(description)) {
            texts.add(title);
        }
        data.add("videos", videoArray);
        data.add("images", imageArray);
        data.add("audios", audioArray);
        data.add("texts", texts);
        return data;
    }

    private static Map<String, String> attributes(String text) {
        Map<String, String> attrs = new LinkedHashMap<>();
        Matcher matcher = ATTR.matcher(text);
        while (matcher.find()) {
            String value = matcher.group(2) != null ? matcher.group(2)
                    : matcher.group(3) != null ? matcher.group(3) : matcher.group(4);
            attrs.putIfAbsent(matcher.group(1).toLowerCase(Locale.ROOT), unescape(value));
        }
        return attrs;
    }

    private static String qualityText(Map<String, String> attrs) {
        for (String key : new String[]{"size", "res", "data-res", "data-quality", "label", "quality", "title"}) {
            if (attrs.containsKey(key)) {
                return attrs.get(key);
            }
        }
        return "";
    }

    private static int quality(String text) {
        Matcher matcher = QUALITY.matcher(text);
        if (matcher.find()) {
            return Integer.parseInt(matcher.group(1));
        }
        return text.toLowerCase(Locale.ROOT).contains("hd") ? 720 : 0;
    }

    private static String kindOf(String url) {
        if (url == null) {
            return null;
        }
        String path = url.toLowerCase(Locale.ROOT).split("[?#]")[0];
        for (String ext : VIDEO_EXT) {
            if (path.endsWith(ext)) {
                return "video";
            }
        }
        for (String ext : IMAGE_EXT) {
            if (path.endsWith(ext)) {
                return "image";
            }
        }
        for (String ext : AUDIO_EXT) {
            if (path.endsWith(ext)) {
                return "audio";
            }
        }
        return null;
    }

    private static String extension(String url, String fallback) {
        String path = url.split("[?#]")[0];
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        return dot > slash ? path.substring(dot + 1).toLowerCase(Locale.ROOT) : fallback;
    }

    /** Resolves a link against the page; answers null for an empty, data: or non-http link. */
    private static String resolve(URI base, String link) {
        if (link == null || link.trim().isEmpty()) {
            return null;
        }
        try {
            URI uri = base.resolve(link.trim().replace(" ", "%20"));
            String scheme = uri.getScheme();
            return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) ? uri.toString() : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String unescape(String text) {
        return text.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<")
                .replace("&gt;", ">").replace("&amp;", "&");
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }
}
