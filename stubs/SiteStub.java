/*
 * Stand-in for the outside sites that the app reads: not the real sites, and no part of the app.
 * One HTTP server (the JDK's com.sun.net.httpserver) on port 80 of this machine that answers by
 * host name, rendering every answer from a catalogue file that a test or a person writes
 * (java.util.Properties, UTF-8; src/test/resources/catalogue.properties is an example):
 *   ibilibili.com/video/avN    the mirror's page of video N: its title and parts
 *   bilibili.com/video/avN     the video page (www. too, GET or POST): title in <h1>, the cover
 *                              address and the aid as aid=N&
 *   i0.hdslb.com/bfs/...       the cover image file, read from the catalogue's folder
 *   bangumi.bilibili.com/jsonp/seasoninfo/N.ver?callback=F   season N's details as JSONP
 *   api.bilibili.com/playurl?aid=N&callback=F   video N's play address as JSONP; an aid that the
 *                              catalogue lacks gets the error reply 40001, a video without a stream 40000
 * A number that the catalogue lacks gets 404, as a missing page does.
 * stubs/hosts.sh points these host names at this machine.
 * Start it by hand: java stubs/SiteStub.java CATALOGUE [PORT]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SiteStub implements HttpHandler {
    private static final Pattern VIDEO = Pattern.compile("/video/av(\\d+)/?");
    private static final Pattern COVER = Pattern.compile("/bfs/\\w+/([\\w.-]+)");
    private static final Pattern SEASON = Pattern.compile("/jsonp/seasoninfo/(\\d+)\\.ver");
    private final File catalogue;

    public SiteStub(File catalogue) {
        this.catalogue = catalogue;
    }

    public static HttpServer start(File catalogue, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", new SiteStub(catalogue));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        start(new File(args[0]), port);
        System.out.println("serving " + args[0] + " on port " + port);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        Properties c = new Properties();
        try (Reader in = new InputStreamReader(Files.newInputStream(catalogue.toPath()), StandardCharsets.UTF_8)) {
            c.load(in);
        }
        Matcher video = VIDEO.matcher(path);
        Matcher cover = COVER.matcher(path);
        Matcher season = SEASON.matcher(path);
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = null;
        if (video.matches() && c.containsKey("av" + video.group(1) + ".title")) {
            String av = "av" + video.group(1);
            if (host.equals("ibilibili.com")) {
                body = utf8(mirrorPage(c, av));
            } else if (host.endsWith("bilibili.com")) {
                body = utf8(videoPage(c, av));
            }
        } else if (host.endsWith("hdslb.com") && cover.matches() && c.containsValue(cover.group(1))) {
            File file = new File(catalogue.getAbsoluteFile().getParentFile(), cover.group(1));
            body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        } else if (host.equals("bangumi.bilibili.com") && season.matches()
                && c.containsKey("season" + season.group(1) + ".title")) {
            body = utf8(param(query, "callback") + "({\"code\":0,\"result\":" + seasonInfo(c, "season" + season.group(1)) + "});");
        } else if (host.equals("api.bilibili.com") && path.equals("/playurl")) {
            body = utf8(param(query, "callback") + "(" + playUrl(c, "av" + param(query, "aid")) + ");");
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    /** The value of a query parameter, or "" when there is none. */
    private static String param(String query, String name) {
        Matcher value = Pattern.compile("(?:^|&)" + name + "=([^&]*)").matcher(query == null ? "" : query);
        return value.find() ? value.group(1) : "";
    }

    private static String json(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char ch : text.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                quoted.append('\\').append(ch);
            } else if (ch < ' ') {
                quoted.append(String.format("\\u%04x", (int) ch));
            } else {
                quoted.append(ch);
            }
        }
        return quoted.append('"').toString();
    }

    /**
     * A season's details; "seasonN.actor.K=actor|role", "seasonN.episode.K=AV number|index|title"
     * with K = 1 the first episode. Episodes are listed newest first, as the real service does.
     */
    private static String seasonInfo(Properties c, String season) {
        StringBuilder info = new StringBuilder("{");
        for (String key : new String[]{"title", "evaluate", "play_count", "favorites", "danmaku_count"}) {
            info.append(json(key)).append(':').append(json(c.getProperty(season + "." + key, ""))).append(',');
        }
        info.append("\"actor\":[");
        for (int k = 1; c.containsKey(season + ".actor." + k); k++) {
            String[] actor = c.getProperty(season + ".actor." + k).split("\\|");
            info.append(k > 1 ? "," : "").append("{\"actor\":").append(json(actor[0]))
                    .append(",\"role\":").append(json(actor.length > 1 ? actor[1] : "")).append('}');
        }
        info.append("],\"episodes\":[");
        int last = 0;
        while (c.containsKey(season + ".episode." + (last + 1))) {
            last++;
        }
        for (int k = last; k >= 1; k--) {
            String[] episode = c.getProperty(season + ".episode." + k).split("\\|");
            info.append(k < last ? "," : "").append("{\"av_id\":").append(json(episode[0]))
                    .append(",\"index\":").append(json(episode[1])).append(",\"index_title\":").append(json(episode[2])).append('}');
        }
        return info.append("]}").toString();
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** The mirror lists each part as title, download id and size: "avN.part.K=title|id|size". */
    private static String mirrorPage(Properties c, String av) {
        StringBuilder page = new StringBuilder("<html><body>\n<h4>" + c.getProperty(av + ".title") + "</h4>\n"
                + "<ul class=\"list-group\" id=\"download\">\n");
        for (int k = 1; c.containsKey(av + ".part." + k); k++) {
            String[] part = c.getProperty(av + ".part." + k).split("\\|");
            page.append("<li class=\"list-group-item\">\n<a title=\"").append(part[0]).append("\">").append(part[0])
                    .append("</a>\n<a href=\"http://www.bilibilijj.com/Files/DownLoad/").append(part[1])
                    .append(".mp4/www.bilibilijj.com.mp4?mp3=true\">视频下载【").append(part[2]).append("】</a>\n</li>\n");
        }
        return page.append("</ul>\n</body></html>\n").toString();
    }

    private static String videoPage(Properties c, String av) {
        String title = c.getProperty(av + ".title");
        StringBuilder page = new StringBuilder("<html><head><title>" + title + "</title></head><body>\n"
                + "<h1 title=\"" + title + "\">" + title + "</h1>\n");
        if (c.containsKey(av + ".cover")) {
            page.append("<img src=\"http://i0.hdslb.com/bfs/archive/").append(c.getProperty(av + ".cover")).append("\">\n");
        }
        page.append("<script>var player = \"aid=").append(c.getProperty(av + ".aid", av.substring(2))).append("&page=1\";</script>\n");
        return page.append("</body></html>\n").toString();
    }

    /**
     * "avN.stream=FORM|url|backup,backup|length in ms|size in bytes": FORM array lists durl and
     * backup_url as arrays, FORM object as objects keyed "0", "1" ...; FORM alone lists no stream.
     */
    private static String playUrl(Properties c, String av) {
        if (!c.containsKey(av + ".title")) {
            return "{\"code\":40001,\"message\":\"no such video\"}";
        }
        if (!c.containsKey(av + ".stream")) {
            return "{\"code\":40000,\"message\":\"no stream for this video\"}";
        }
        String[] stream = c.getProperty(av + ".stream").split("\\|");
        boolean array = stream[0].equals("array");
        if (stream.length == 1) {
            return "{\"durl\":" + (array ? "[]" : "{}") + "}";
        }
        StringBuilder backups = new StringBuilder(array ? "[" : "{");
        String[] backup = stream[2].split(",");
        for (int i = 0; i < backup.length; i++) {
            backups.append(i > 0 ? "," : "").append(array ? "" : json(String.valueOf(i)) + ":").append(json(backup[i]));
        }
        String part = "{\"url\":" + json(stream[1]) + ",\"backup_url\":" + backups.append(array ? "]" : "}")
                + ",\"length\":" + stream[3] + ",\"size\":" + stream[4] + "}";
        return "{\"durl\":" + (array ? "[" + part + "]" : "{\"0\":" + part + "}") + "}";
    }
}
