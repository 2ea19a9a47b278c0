package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer.Call;
import stubserver.StubServer.Handler;
import stubserver.Store.Video;

/**
 * Stand-in server (stubs/): the video hosts' answers (IP lookups on v.videohost.example:8080, lecture notes), the
 * media files of every host and path (any path ending .mp4 or .zip, /sec/... included, made from the
 * placeholder media.txt, byte ranges too) and the pages of the web links (www.school.example). Not part of the app.
 */
class MediaApi {

    private static final String[][] MEDIA_TYPES = { { ".mp4", "video/mp4" }, { ".zip", "application/zip" } };

    /** Size of a served media file: the downloader shows progress as done / (size / 100), so not too small. */
    static final int MEDIA_SIZE = 128 * 1024;

    static void register(Map<String, Handler> routes) {
        routes.put("/getip", MediaApi::ip);
        routes.put("/getiplist", MediaApi::ipList);
        routes.put("/netwangxiao/api/getkcjy.aspx", call -> lecture(call, "key"));
        routes.put("/netwangxiao/api/getkcjy.ashx", call -> lecture(call, "Pkey"));
        routes.put("/netwangxiao/api/gettime.ashx", MediaApi::lectureTimes);
    }

    /** The handler for a path that no route names: a media file by its extension, or a web-link page. */
    static Handler fallback(Call call) {
        String path = call.path.toLowerCase(Locale.ROOT);
        for (String[] type : MEDIA_TYPES) {
            if (path.endsWith(type[0])) {
                return c -> media(c, type[1]);
            }
        }
        return call.host.startsWith("www.school.example") ? MediaApi::page : null;
    }

    /** getip: the address of this machine that the caller reached, then '#' and the caller's own address. */
    static void ip(Call call) throws Exception {
        call.send(200, "text/plain; charset=utf-8", call.exchange.getLocalAddress().getAddress().getHostAddress()
                + "#" + call.exchange.getRemoteAddress().getAddress().getHostAddress());
    }

    /** getiplist: the addresses of the play hosts, joined by '#'; this stand-in has one, where it listens. */
    static void ipList(Call call) throws Exception {
        call.send(200, "text/plain; charset=utf-8", call.exchange.getLocalAddress().getAddress().getHostAddress());
    }

    /**
     * A media file: the placeholder repeated to MEDIA_SIZE bytes (for a .zip, packed as the videofile.mp4 that the
     * app unpacks from it), the whole or one byte range of them.
     */
    static void media(Call call, String contentType) throws Exception {
        byte[] placeholder;
        try (InputStream in = MediaApi.class.getResourceAsStream("media.txt")) {
            placeholder = in.readAllBytes();
        }
        byte[] bytes = new byte[MEDIA_SIZE];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = placeholder[i % placeholder.length];
        }
        if (contentType.equals("application/zip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
                zip.putNextEntry(new ZipEntry("videofile.mp4"));
                zip.write(bytes);
                zip.closeEntry();
            }
            bytes = zipped.toByteArray();
        }
        call.exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = call.exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=") || range.contains(",")) {
            call.send(200, contentType, bytes);
            return;
        }
        String[] ends = range.substring("bytes=".length()).trim().split("-", 2);
        int length = bytes.length;
        int start;
        int end;
        if (ends[0].isEmpty()) {
            start = Math.max(0, length - Integer.parseInt(ends[1]));
            end = length - 1;
        } else {
            start = Integer.parseInt(ends[0]);
            end = ends[1].isEmpty() ? length - 1 : Math.min(Integer.parseInt(ends[1]), length - 1);
        }
        if (start > end) {
            call.exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
            call.send(416, "text/plain; charset=utf-8", "");
            return;
        }
        call.exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        byte[] part = new byte[end - start + 1];
        System.arraycopy(bytes, start, part, 0, part.length);
        call.send(206, contentType, part);
    }

    /** A page of www.school.example: the web link (url1 to url4) whose address it is. */
    static void page(Call call) throws Exception {
        for (Map.Entry<String, String> link : StubServer.store().links.entrySet()) {
            if (link.getValue().endsWith("://" + call.host + call.path)) {
                call.send(200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>"
                        + link.getKey() + "</title></head><body><p>" + StubServer.Xml.escape(link.getValue())
                        + "</p></body></html>");
                return;
            }
        }
        call.send(404, "text/plain; charset=utf-8", "not found: " + call.path);
    }

    /** The video of a lecture-note request: by id (or NodeID when id is missing), exactly or as the same number. */
    static Video video(Call call) {
        String id = call.param("id").isEmpty() ? call.param("NodeID") : call.param("id");
        Map<String, Video> videos = StubServer.store().videos;
        if (videos.containsKey(id)) {
            return videos.get(id);
        }
        for (Video v : videos.values()) {
            if (id.matches("\\d+") && Long.parseLong(id) == Long.parseLong(v.node)) {
                return v;
            }
        }
        return null;
    }

    /**
     * GetKcjy.aspx (with key) and getKcjy.ashx (with Pkey): the video's lecture notes, an HTML fragment with one
     * element a paragraph, encoded as paramValue is. No notes (or no key): an empty body.
     */
    static void lecture(Call call, String key) throws Exception {
        Video video = video(call);
        StringBuilder html = new StringBuilder();
        if (video != null && !call.param(key).isEmpty()) {
            for (String[] p : video.paragraphs) {
                html.append("<div id=\"").append(p[0]).append("\">").append(StubServer.Xml.escape(p[2]))
                        .append("</div>");
            }
        }
        call.send(200, "text/plain; charset=utf-8", html.length() == 0 ? "" : StubServer.encodeParam(html.toString()));
    }

    /** getTime.ashx: a line "paragraph id#start second" for each paragraph of the video's notes. */
    static void lectureTimes(Call call) throws Exception {
        Video video = video(call);
        StringBuilder out = new StringBuilder();
        if (video != null && !call.param("Pkey").isEmpty()) {
            for (String[] p : video.paragraphs) {
                out.append(p[0]).append('#').append(p[1]).append('\n');
            }
        }
        call.send(200, "text/plain; charset=utf-8", out.toString());
    }
}
