/*
 * Stand-in for the two manga web sites the app scrapes (the "manganelo.com" and "mangakatana.com"
 * sources), which cannot be reached from these machines. It serves, from a small catalogue of its
 * own (stubs/site/catalogue.json), pages in the markup that the app's parsers read
 * (data/local/ComicPresenterImpl, detail/loader/*, C_content_comic_image/presenter/ChapterLoader,
 * genre/loader/ComicTypeLoader), and draws the page images itself.
 *
 * A request is routed by the first path segment that is "manganelo.com" or "mangakatana.com";
 * whatever comes before it is kept as part of the base address of every link emitted, so
 *   Manganelo base:   http://127.0.0.1:PORT/manganelo.com
 *   Mangakatana base: http://127.0.0.1:PORT/https/mangakatana.com
 * Chapter lists are emitted newest first (index 0 = latest chapter), as the reader's next/previous
 * navigation expects.
 */
package sitestub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class SiteServer {

    static final String NELO = "manganelo.com";
    static final String KATANA = "mangakatana.com";

    /** Shape of catalogue.json. */
    static class Catalogue {
        int pageSize = 4;
        List<Comic> comics = new ArrayList<>();
    }

    static class Comic {
        String slug, title, author, updated, color, summary;
        List<String> genres = new ArrayList<>();
        List<String> names = new ArrayList<>(); // chapter lists' names from chapter 1 on; "Chapter n" past them
        boolean completed;
        long views;
        int chapters, pages;
    }

    /** One parsed request: site, base address for links, path segments after the site, query. */
    static class Req {
        String method, base;
        List<String> segs;
        Map<String, String> query = new HashMap<>();
        int trailingPage = -1; // a "/N" appended after the query string
        Map<String, String> form = new HashMap<>();
    }

    static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Reply html(String s) {
            return new Reply(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Reply notFound() {
            return new Reply(404, "text/html; charset=utf-8", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
        }
    }

    private final Catalogue cat;

    SiteServer(Catalogue cat) {
        this.cat = cat;
    }

    public static HttpServer start(int port, Path catalogue) throws IOException {
        System.setProperty("java.awt.headless", "true");
        Catalogue cat = new Gson().fromJson(new String(Files.readAllBytes(catalogue), StandardCharsets.UTF_8), Catalogue.class);
        if (cat.pageSize <= 0) cat.pageSize = 4;
        SiteServer site = new SiteServer(cat);
        // The real sites are reached over HTTPS on their own hosts; this server speaks plain HTTP,
        // listens only on the loopback address and answers with four worker threads.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", site::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path catalogue = Paths.get(args.length > 1 ? args[1] : "stubs/site/catalogue.json");
        HttpServer server = start(port, catalogue);
        int p = server.getAddress().getPort();
        System.out.println("Manganelo base:   http://127.0.0.1:" + p + "/" + NELO);
        System.out.println("Mangakatana base: http://127.0.0.1:" + p + "/https/" + KATANA);
    }

    // ---------------------------------------------------------------- routing

    void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(ex);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    Reply route(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getRawPath().split("/");
        int at = -1;
        for (int i = 0; i < parts.length && at < 0; i++) {
            if (parts[i].equals(NELO) || parts[i].equals(KATANA)) at = i;
        }
        if (at < 0) return Reply.notFound();
        Req r = new Req();
        r.method = ex.getRequestMethod();
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        r.base = "http://" + host + String.join("/", Arrays.copyOfRange(parts, 0, at + 1));
        r.segs = new ArrayList<>();
        for (int i = at + 1; i < parts.length; i++) {
            if (!parts[i].isEmpty()) r.segs.add(dec(parts[i]));
        }
        String rq = ex.getRequestURI().getRawQuery();
        if (rq != null) {
            Matcher m = Pattern.compile("/(\\d+)$").matcher(rq);
            if (m.find()) {
                r.trailingPage = Integer.parseInt(m.group(1));
                rq = rq.substring(0, m.start());
            }
            r.query = parseForm(rq);
        }
        if (r.method.equals("POST")) {
            r.form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }
        Reply image = image(r);
        if (image != null) return image;
        return parts[at].equals(NELO) ? nelo(r) : katana(r);
    }

    static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Decodes a=b&c=d; a later repeat of a name wins (the app appends "&page=N"). */
    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            m.put(dec(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : dec(kv.substring(eq + 1)));
        }
        return m;
    }

    static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    /** Page number of a listing: "/N" after the query, else the path's page, else ?page=, else 1. */
    static int page(Req r, int pathPage) {
        if (r.trailingPage > 0) return r.trailingPage;
        if (pathPage > 0) return pathPage;
        String p = r.query.get("page");
        return p == null ? 1 : Math.max(1, num(p, 1));
    }

    // ---------------------------------------------------------------- catalogue queries

    Comic comic(String slug) {
        for (Comic c : cat.comics) if (c.slug.equals(slug)) return c;
        return null;
    }

    static String key(String genre) {
        return genre.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
    }

    TreeSet<String> genres() {
        TreeSet<String> all = new TreeSet<>();
        for (Comic c : cat.comics) all.addAll(c.genres);
        return all;
    }

    List<Comic> filter(boolean completedOnly, String genreKey, Comparator<Comic> order) {
        List<Comic> out = new ArrayList<>();
        for (Comic c : cat.comics) {
            if (completedOnly && !c.completed) continue;
            if (genreKey != null && c.genres.stream().noneMatch(g -> key(g).equals(genreKey))) continue;
            out.add(c);
        }
        if (order != null) out.sort(order);
        return out;
    }

    /** Every whitespace-separated word of the query must occur in the title, ignoring case. */
    List<Comic> search(String words) {
        List<Comic> out = new ArrayList<>();
        String[] ws = words == null ? new String[0] : words.trim().toLowerCase(Locale.ROOT).split("[\\s_]+");
        if (ws.length == 0 || ws[0].isEmpty()) return out;
        for (Comic c : cat.comics) {
            String t = c.title.toLowerCase(Locale.ROOT);
            if (Arrays.stream(ws).allMatch(t::contains)) out.add(c);
        }
        return out;
    }

    int lastPage(List<Comic> all) {
        return Math.max(1, (all.size() + cat.pageSize - 1) / cat.pageSize);
    }

    List<Comic> slice(List<Comic> all, int page) {
        int from = (page - 1) * cat.pageSize;
        if (from >= all.size()) return new ArrayList<>();
        return all.subList(from, Math.min(all.size(), from + cat.pageSize));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>\n"
                + body + "\n</body></html>";
    }

    static String views(Comic c) {
        return String.format(Locale.US, "%,d", c.views);
    }

    // ---------------------------------------------------------------- images

    /** {base}/img/<slug>/cover.png and {base}/img/<slug>/<chapter>/<page>.png, 60x80 solid colour. */
    Reply image(Req r) throws IOException {
        List<String> s = r.segs;
        if (s.size() < 3 || !s.get(0).equals("img")) return null;
        Comic c = comic(s.get(1));
        if (c == null) return Reply.notFound();
        Color base = Color.decode(c.color);
        float[] hsb = Color.RGBtoHSB(base.getRed(), base.getGreen(), base.getBlue(), null);
        Color fill;
        if (s.size() == 3 && s.get(2).equals("cover.png")) {
            fill = base;
        } else if (s.size() == 4 && s.get(3).endsWith(".png")) {
            int ch = num(s.get(2), -1), pg = num(s.get(3).replace(".png", ""), -1);
            if (ch < 1 || ch > c.chapters || pg < 1 || pg > c.pages) return Reply.notFound();
            // The real sites serve scanned pages, but here every page is one flat colour: the hue
            // moves by 0.05 per page number (Color.getHSBColor keeps only the fractional part, so
            // it wraps), saturation stays the cover's, and brightness is 0.4 + 0.15 × (chapter mod
            // 4); chapter 2, page 3 is the cover hue plus 0.15 at brightness 0.7, and chapter 4
            // drops back to 0.4.
            fill = Color.getHSBColor(hsb[0] + 0.05f * pg, hsb[1], 0.4f + 0.15f * (ch % 4));
        } else {
            return Reply.notFound();
        }
        BufferedImage img = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(fill);
        g.fillRect(0, 0, 60, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    static String cover(Req r, Comic c) {
        return r.base + "/img/" + c.slug + "/cover.png";
    }

    static String pageImage(Req r, Comic c, int ch, int pg) {
        return r.base + "/img/" + c.slug + "/" + ch + "/" + pg + ".png";
    }

    // ---------------------------------------------------------------- manganelo

    Reply nelo(Req r) {
        List<String> s = r.segs;
        boolean get = r.method.equals("GET");
        if (s.isEmpty() && get) return Reply.html(neloHome(r));
        String first = s.isEmpty() ? "" : s.get(0);
        if (first.equals("getstorysearchjson") && s.size() == 1 && r.method.equals("POST")) {
            JsonArray arr = new JsonArray();
            for (Comic c : search(r.form.get("searchword"))) {
                JsonObject o = new JsonObject();
                o.addProperty("image", cover(r, c));
                o.addProperty("name", c.title);
                o.addProperty("lastchapter", "Chapter " + c.chapters);
                o.addProperty("author", c.author);
                o.addProperty("nameunsigned", c.slug);
                arr.add(o);
            }
            return new Reply(200, "application/json; charset=utf-8", arr.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (!get) return Reply.notFound();
        if (first.equals("advanced_search") && s.size() == 1) {
            // Only sts=completed and orby=topview change this listing; any other value or
            // parameter gives the whole catalogue in catalogue order, with no keyword or genre
            // filtering as the real site's advanced search has.
            boolean completed = "completed".equals(r.query.get("sts"));
            Comparator<Comic> order = "topview".equals(r.query.get("orby"))
                    ? Comparator.comparingLong((Comic c) -> c.views).reversed() : null;
            List<Comic> all = filter(completed, null, order);
            String q = r.query.entrySet().stream().filter(e -> !e.getKey().equals("page"))
                    .map(e -> e.getKey() + "=" + e.getValue()).sorted().collect(Collectors.joining("&"));
            return Reply.html(neloListing(r, "Search", all, page(r, -1),
                    n -> r.base + "/advanced_search?" + esc(q) + "&amp;page=" + n));
        }
        if (first.equals("genre-all") && s.size() <= 2) {
            String g = r.query.get("g");
            if (g == null || !genres().stream().map(SiteServer::key).collect(Collectors.toSet()).contains(g)) return Reply.notFound();
            List<Comic> all = filter(false, g, null);
            return Reply.html(neloListing(r, "Genre " + g, all, page(r, s.size() == 2 ? num(s.get(1), 1) : -1),
                    n -> r.base + "/genre-all/" + n + "?g=" + esc(g)));
        }
        if (first.equals("manga") && s.size() == 2 && comic(s.get(1)) != null) {
            return Reply.html(neloDetail(r, comic(s.get(1))));
        }
        if (first.equals("chapter") && s.size() == 3 && comic(s.get(1)) != null && s.get(2).startsWith("chapter_")) {
            Comic c = comic(s.get(1));
            int n = num(s.get(2).substring("chapter_".length()), -1);
            if (n >= 1 && n <= c.chapters) return Reply.html(neloChapter(r, c, n));
        }
        return Reply.notFound();
    }

    static String neloChapterUrl(Req r, Comic c, int n) {
        return r.base + "/chapter/" + c.slug + "/chapter_" + n;
    }

    String neloGenreUrl(Req r, String genre) {
        return r.base + "/genre-all?g=" + key(genre);
    }

    String neloHome(Req r) {
        StringBuilder b = new StringBuilder("<div class=\"panel-category\"><p class=\"pn-category-title\">Genres</p>\n");
        for (String g : genres()) {
            b.append("<a class=\"pn-category-item\" href=\"").append(neloGenreUrl(r, g)).append("\" title=\"")
                    .append(esc(g)).append(" manga\">").append(esc(g)).append("</a>\n");
        }
        return page("Home", b.append("</div>").toString());
    }

    String neloListing(Req r, String title, List<Comic> all, int pg, java.util.function.IntFunction<String> href) {
        StringBuilder b = new StringBuilder("<div class=\"panel-content-genres\">\n");
        for (Comic c : slice(all, pg)) {
            String link = r.base + "/manga/" + c.slug, t = esc(c.title);
            b.append("<div class=\"content-genres-item\">")
                    .append("<a class=\"genres-item-img\" href=\"").append(link).append("\" title=\"").append(t).append("\">")
                    .append("<img class=\"img-loading\" src=\"").append(cover(r, c)).append("\" alt=\"").append(t).append("\"></a>")
                    .append("<div class=\"genres-item-info\"><h3><a class=\"genres-item-name\" href=\"").append(link)
                    .append("\" title=\"").append(t).append("\">").append(t).append("</a></h3>")
                    .append("<a class=\"genres-item-chap\" href=\"").append(neloChapterUrl(r, c, c.chapters))
                    .append("\" title=\"Chapter ").append(c.chapters).append("\">Chapter ").append(c.chapters).append("</a>")
                    .append("<p class=\"genres-item-view-time\"><span class=\"genres-item-view\">").append(views(c))
                    .append("</span><span class=\"genres-item-time\">").append(esc(c.updated))
                    .append("</span><span class=\"genres-item-author\">").append(esc(c.author)).append("</span></p>")
                    .append("<div class=\"genres-item-description\">").append(esc(c.summary)).append("</div>")
                    .append("</div></div>\n");
        }
        int last = lastPage(all);
        b.append("</div>\n<div class=\"panel-page-number\">");
        if (last > 1) { // a one-page result has no group-page, as the app's parser expects
            b.append("<div class=\"group-page\">")
                .append("<a class=\"page-blue\" href=\"").append(href.apply(1)).append("\">FIRST(1)</a>")
                .append("<a class=\"page-select\">").append(pg).append("</a>")
                .append("<a class=\"page-blue page-last\" href=\"").append(href.apply(last)).append("\">LAST(")
                .append(last).append(")</a></div>");
        }
        b.append("</div>");
        return page(title, b.toString());
    }

    String neloDetail(Req r, Comic c) {
        StringBuilder genres = new StringBuilder();
        for (String g : c.genres) {
            if (genres.length() > 0) genres.append(" - ");
            genres.append("<a class=\"a-h\" href=\"").append(neloGenreUrl(r, g)).append("\">").append(esc(g)).append("</a>");
        }
        StringBuilder b = new StringBuilder("<div class=\"panel-story-info\">")
                .append("<div class=\"story-info-left\"><span class=\"info-image\"><img class=\"img-loading\" src=\"")
                .append(cover(r, c)).append("\" alt=\"").append(esc(c.title)).append("\"></span></div>")
                .append("<div class=\"story-info-right\"><h1>").append(esc(c.title)).append("</h1>")
                .append("<table class=\"variations-tableInfo\"><tbody>")
                .append("<tr><td class=\"table-label\">Author(s) :</td><td class=\"table-value\">").append(esc(c.author)).append("</td></tr>")
                .append("<tr><td class=\"table-label\">Status :</td><td class=\"table-value\">")
                .append(c.completed ? "Completed" : "Ongoing").append("</td></tr>")
                .append("<tr><td class=\"table-label\">Genres :</td><td class=\"table-value\">").append(genres).append("</td></tr>")
                .append("</tbody></table><div class=\"story-info-right-extent\">")
                .append("<p><span class=\"stre-label\">Updated :</span><span class=\"stre-value\">").append(esc(c.updated)).append("</span></p>")
                .append("<p><span class=\"stre-label\">View :</span><span class=\"stre-value\">").append(views(c)).append("</span></p>")
                .append("</div></div>")
                .append("<div class=\"panel-story-info-description\" id=\"panel-story-info-description\">Description : ")
                .append(esc(c.summary)).append("</div></div>\n")
                .append("<div class=\"panel-story-chapter-list\"><ul class=\"row-content-chapter\">\n");
        for (int n = c.chapters; n >= 1; n--) { // newest first
            b.append("<li class=\"a-h\"><a class=\"chapter-name text-nowrap\" href=\"").append(neloChapterUrl(r, c, n))
                    .append("\" title=\"").append(esc(c.title)).append(" chapter ").append(n).append("\">").append(chapterName(c, n))
                    .append("</a></li>\n");
        }
        return page(c.title, b.append("</ul></div>").toString());
    }

    static String chapterName(Comic c, int n) {
        return n <= c.names.size() ? esc(c.names.get(n - 1)) : "Chapter " + n;
    }

    String neloChapter(Req r, Comic c, int n) {
        StringBuilder b = new StringBuilder("<div class=\"panel-chapter-info-top\"><h1>Chapter ").append(n).append("</h1></div>\n")
                .append("<div class=\"container-chapter-reader\">\n");
        // Every chapter of a comic has the same number of pages, c.pages, whereas the length of a
        // real chapter varies; the mangakatana chapter page lists the same images.
        for (int p = 1; p <= c.pages; p++) {
            b.append("<img src=\"").append(pageImage(r, c, n, p)).append("\" alt=\"page ").append(p).append("\">\n");
        }
        return page(c.title + " Chapter " + n, b.append("</div>").toString());
    }

    // ---------------------------------------------------------------- mangakatana

    Reply katana(Req r) {
        List<String> s = r.segs;
        if (r.method.equals("POST")) {
            return s.isEmpty() ? Reply.html(katanaSearch(r, search(r.form.get("s")))) : Reply.notFound();
        }
        if (!r.method.equals("GET") || s.isEmpty()) return Reply.notFound();
        String first = s.get(0);
        if (first.equals("genres") && s.size() == 1) return Reply.html(katanaGenres(r));
        if (first.equals("manga") && s.size() == 1) {
            // Only status=2 (completed only) and order=numc (most chapters first) change this
            // listing; any other value or parameter gives the whole catalogue in catalogue order.
            boolean completed = "2".equals(r.query.get("status"));
            Comparator<Comic> order = "numc".equals(r.query.get("order"))
                    ? Comparator.comparingInt((Comic c) -> c.chapters).reversed() : null;
            List<Comic> all = filter(completed, null, order);
            String q = r.query.entrySet().stream().filter(e -> !e.getKey().equals("page"))
                    .map(e -> e.getKey() + "=" + e.getValue()).sorted().collect(Collectors.joining("&"));
            return Reply.html(katanaListing(r, "Manga list", all, page(r, -1),
                    n -> r.base + "/manga/?" + esc(q) + "&amp;page=" + n));
        }
        if (first.equals("genre") && (s.size() == 2 || (s.size() == 4 && s.get(2).equals("page")))) {
            String g = s.get(1);
            if (!genres().stream().map(SiteServer::key).collect(Collectors.toSet()).contains(g)) return Reply.notFound();
            return Reply.html(katanaListing(r, "Genre " + g, filter(false, g, null), page(r, s.size() == 4 ? num(s.get(3), 1) : -1),
                    n -> r.base + "/genre/" + g + "/page/" + n));
        }
        Comic c = s.size() >= 2 && first.equals("manga") ? comic(s.get(1)) : null;
        if (c != null && s.size() == 2) return Reply.html(katanaDetail(r, c));
        if (c != null && s.size() == 3 && s.get(2).matches("c\\d+")) {
            int n = num(s.get(2).substring(1), -1);
            if (n >= 1 && n <= c.chapters) return Reply.html(katanaChapter(r, c, n));
        }
        return Reply.notFound();
    }

    static String katanaComicUrl(Req r, Comic c) {
        return r.base + "/manga/" + c.slug;
    }

    static String katanaChapterUrl(Req r, Comic c, int n) {
        return katanaComicUrl(r, c) + "/c" + n;
    }

    static String katanaGenreUrl(Req r, String g) {
        return r.base + "/genre/" + key(g);
    }

    String katanaGenres(Req r) {
        StringBuilder b = new StringBuilder("<div id=\"genre_side\"><h3>Genres</h3><ul>\n");
        for (String g : genres()) {
            b.append("<li><a href=\"").append(katanaGenreUrl(r, g)).append("\">").append(esc(g)).append("</a></li>\n");
        }
        return page("Genres", b.append("</ul></div>").toString());
    }

    String katanaListing(Req r, String title, List<Comic> all, int pg, java.util.function.IntFunction<String> href) {
        int last = lastPage(all);
        StringBuilder b = new StringBuilder("<ul class=\"uk-pagination\">");
        // A one-page result has no li at all, as the app's parser expects (fewer than two li: no
        // page buttons).
        if (last > 1) {
            for (int n = 1; n <= last; n++) {
                b.append(n == pg ? "<li class=\"uk-active\"><span>" + n + "</span></li>"
                        : "<li><a href=\"" + href.apply(n) + "\">" + n + "</a></li>");
            }
            // The last li is the "next" arrow; the one before it holds the last page number.
            b.append("<li><a class=\"next\" href=\"").append(href.apply(Math.min(pg + 1, last))).append("\">»</a></li>");
        }
        b.append("</ul>\n").append("<div id=\"book_list\">\n");
        for (Comic c : slice(all, pg)) {
            String link = katanaComicUrl(r, c);
            b.append("<div class=\"item\"><div class=\"media\"><div class=\"wrap_img\"><a href=\"").append(link)
                    .append("\"><img src=\"").append(cover(r, c)).append("\" alt=\"").append(esc(c.title)).append("\"></a></div>")
                    .append("<div class=\"chapter_count\">Chapter ").append(c.chapters).append("</div></div>")
                    .append("<div class=\"text\"><h3 class=\"title\"><a href=\"").append(link).append("\">")
                    .append(esc(c.title)).append("</a></h3><span class=\"date\">").append(esc(c.updated)).append("</span>")
                    .append("<div class=\"genres uk-hidden-small\">");
            for (String g : c.genres) {
                b.append("<a href=\"").append(katanaGenreUrl(r, g)).append("\">").append(esc(g)).append("</a>");
            }
            b.append("</div><div class=\"summary\">").append(esc(c.summary)).append("</div></div></div>\n");
        }
        return page(title, b.append("</div>").toString());
    }

    String katanaSearch(Req r, List<Comic> found) {
        StringBuilder b = new StringBuilder("<div id=\"book_list\">\n");
        for (Comic c : found) {
            String link = katanaComicUrl(r, c);
            b.append("<div class=\"item\"><div class=\"d-cell wrap_img\"><a href=\"").append(link).append("\"><img src=\"")
                    .append(cover(r, c)).append("\" alt=\"").append(esc(c.title)).append("\"></a></div>")
                    .append("<div class=\"d-cell text\"><h3 class=\"title\"><a href=\"").append(link).append("\">")
                    .append(esc(c.title)).append("</a></h3><div class=\"chapter\"><a href=\"")
                    .append(katanaChapterUrl(r, c, c.chapters)).append("\">Chapter ").append(c.chapters).append("</a></div>")
                    .append("<div class=\"author\">").append(esc(c.author)).append("</div></div></div>\n");
        }
        return page("Search", b.append("</div>").toString());
    }

    String katanaDetail(Req r, Comic c) {
        StringBuilder b = new StringBuilder("<div id=\"single_book\">")
                .append("<div class=\"d-cell-small cover\"><img src=\"").append(cover(r, c)).append("\" alt=\"")
                .append(esc(c.title)).append("\"></div>")
                .append("<div class=\"d-cell-medium info\"><h1 class=\"heading\">").append(esc(c.title)).append("</h1><ul class=\"meta\">")
                .append("<li><div class=\"label\">Author:</div><div class=\"author\">").append(esc(c.author)).append("</div></li>")
                .append("<li><div class=\"label\">Genres:</div><div class=\"genres\">");
        for (String g : c.genres) {
            b.append("<a href=\"").append(katanaGenreUrl(r, g)).append("\">").append(esc(g)).append("</a>");
        }
        b.append("</div></li><li><div class=\"label\">Status:</div><div class=\"status\">")
                .append(c.completed ? "Completed" : "Ongoing").append("</div></li>")
                .append("<li><div class=\"label\">Updated:</div><div class=\"updateAt\">").append(esc(c.updated))
                .append("</div></li></ul></div>")
                .append("<div class=\"summary\"><p>").append(esc(c.summary)).append("</p></div></div>\n")
                .append("<div class=\"chapters\"><table class=\"uk-table\"><tbody>\n");
        for (int n = c.chapters; n >= 1; n--) { // newest first
            b.append("<tr><td><div class=\"chapter\"><a href=\"").append(katanaChapterUrl(r, c, n)).append("\">")
                    .append(chapterName(c, n)).append("</a></div></td></tr>\n");
        }
        return page(c.title, b.append("</tbody></table></div>").toString());
    }

    String katanaChapter(Req r, Comic c, int n) {
        List<String> urls = new ArrayList<>();
        for (int p = 1; p <= c.pages; p++) urls.add("'" + pageImage(r, c, n, p) + "'");
        String body = "<ul class=\"uk-breadcrumb\"><li><a href=\"" + r.base + "/manga/\">Manga</a></li><li><a href=\""
                + katanaComicUrl(r, c) + "\">" + esc(c.title) + "</a></li><li><span>Chapter " + n + "</span></li></ul>\n"
                + "<div id=\"imgs\"></div>\n<script>var ytaw=[" + String.join(",", urls) + "];</script>";
        return page(c.title + " Chapter " + n, body);
    }
}
