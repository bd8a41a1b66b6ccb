// PartServer: a stand-in for the app's server, for running and testing the app on this machine.
// JDK only, state in memory. Run from the repo root: java stubs/server/partserver/PartServer.java
// [port settingsDir] (default 8089 stubs/server; settings users.properties, version.properties).
package partserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Function;
import java.util.regex.*;
import java.util.stream.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public class PartServer {
    static final String SECCODE = "partbuilding2017", JSON = "application/json;charset=utf-8";
    static final Set<String> PATHS = Set.of("/login", "/updatePwd", "/articleList", "/articleInfo", "/upload",
            "/publish", "/praise", "/delete", "/share", "/comment", "/commentList", "/version");
    static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");

    static class Art {
        int id, author, forwordNum;
        String username, addtime, content, images, cover;
        List<String[]> comments = new ArrayList<>();   // {username, content, addtime}, oldest first
        Set<Integer> praisers = new HashSet<>();
    }
    record Part(String filename, byte[] data) {}

    final List<String> names = new ArrayList<>();          // member id = index + 1
    final Map<String, String> pwds = new HashMap<>();
    final Map<String, Integer> sessions = new HashMap<>(); // SESSION cookie -> member id
    final TreeMap<Integer, Art> arts = new TreeMap<>();
    int nextId = 1;
    final String version, info;
    final File update;
    final Path uploads;
    final HttpServer http;
    final ExecutorService pool;
    final String base;

    /** Reads the settings from settingsDir and starts listening on 127.0.0.1:port (0 = any free port). */
    public static PartServer start(int port, File settingsDir) {
        try { return new PartServer(port, settingsDir); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    PartServer(int port, File dir) throws IOException {
        for (String line : Files.readAllLines(new File(dir, "users.properties").toPath())) {
            line = line.trim();
            int eq = line.indexOf('=');
            if (line.startsWith("#") || eq <= 0) continue;
            String n = line.substring(0, eq).trim();
            if (pwds.putIfAbsent(n, line.substring(eq + 1).trim()) == null) names.add(n);
        }
        Properties v = new Properties();
        try (Reader r = Files.newBufferedReader(new File(dir, "version.properties").toPath())) { v.load(r); }
        version = v.getProperty("version", "").trim();
        info = v.getProperty("info", "");
        update = new File(dir, v.getProperty("file", "update.apk").trim());
        uploads = Files.createTempDirectory("partserver");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool = Executors.newFixedThreadPool(4));
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Stops listening and removes the uploaded files. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try (Stream<Path> fs = Files.list(uploads)) {
            fs.forEach(f -> f.toFile().delete());
            Files.delete(uploads);
        } catch (IOException ignored) { }
    }

    public static void main(String[] a) {
        File dir = new File(a.length > 1 ? a[1] : "stubs/server");
        PartServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8089, dir);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("PartServer listening on " + s.base + "/ (settings " + dir.getAbsolutePath() + ")");
    }

    void handle(HttpExchange x) {
        try {
            String path = x.getRequestURI().getPath();
            if (path.startsWith("/files/") || !PATHS.contains(path)) {
                serveFile(x, path.startsWith("/files/") ? path.substring(7) : "");
                return;
            }
            Map<String, String> p = new HashMap<>() { // a missing field reads as ""
                public String get(Object k) { return getOrDefault(k, ""); }
            };
            Map<String, Part> files = new HashMap<>();
            form(x.getRequestURI().getRawQuery(), p);
            byte[] body = x.getRequestBody().readAllBytes();
            String ct = Objects.toString(x.getRequestHeaders().getFirst("Content-Type"), "");
            Matcher m = BOUNDARY.matcher(ct);
            if (ct.toLowerCase().startsWith("multipart/") && m.find()) multipart(body, m.group(1), p, files);
            else if (ct.isEmpty() || ct.toLowerCase().contains("urlencoded")) form(new String(body, UTF_8), p);
            String out;
            if (!path.equals("/version") && !SECCODE.equals(p.get("seccode"))) out = err("seccode error");
            else if (path.equals("/upload")) out = upload(files.get("Filedata"));
            else synchronized (this) { out = api(path, p, x); }
            send(x, 200, JSON, out.getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try { send(x, 500, JSON, err("服务器错误").getBytes(UTF_8)); } catch (IOException ignored) { }
        } finally {
            x.close();
        }
    }

    String api(String path, Map<String, String> p, HttpExchange x) {
        Integer me = member(x);
        Art a = arts.get(num(p.get("id")));
        switch (path) {
            case "/login" -> {
                String n = p.get("login_username"), pw = pwds.get(n);
                if (pw == null || !pw.equals(p.get("login_password"))) return err("用户名或密码错误");
                String token = UUID.randomUUID().toString().replace("-", "");
                sessions.put(token, names.indexOf(n) + 1);
                x.getResponseHeaders().add("Set-Cookie", "SESSION=" + token + "; Path=/");
                return obj("state", "success", "memberid", "" + (names.indexOf(n) + 1));
            }
            case "/updatePwd" -> {
                String n = p.get("username"), pw = pwds.get(n), np = p.get("newpassword");
                if (pw == null || !pw.equals(p.get("password"))) return err("原密码错误");
                if (np.isEmpty()) return err("新密码不能为空");
                if (!np.equals(p.get("repassword"))) return err("两次输入的新密码不一致");
                pwds.put(n, np);
                return ok();
            }
            case "/publish" -> {
                int author = num(p.get("memberid"));
                if (user(author) == null) return err("用户不存在");
                Art n = new Art();
                arts.put(n.id = nextId++, n);
                n.author = author;
                n.username = user(author);
                n.addtime = "" + System.currentTimeMillis();
                n.content = p.get("content");
                n.images = p.get("images");
                n.cover = p.get("cover");
                return ok();
            }
            case "/articleList" -> {
                String name = p.get("name").trim();
                List<Art> all = new ArrayList<>(arts.descendingMap().values());
                all.removeIf(r -> !name.isEmpty() && !r.username.equals(name));
                return "{\"state\":\"success\",\"total\":" + all.size() + ",\"rows\":"
                        + arr(page(all, p), r -> row(r, me)) + "}";
            }
            case "/articleInfo" -> {
                return a == null ? err("文章不存在") : "{\"state\":\"success\"," + row(a, me).substring(1);
            }
            case "/praise" -> {
                if (me == null) return err("请先登录");
                if (a == null) return err("文章不存在");
                return a.praisers.add(me) ? ok() : err("您已经点过赞了");
            }
            case "/delete" -> {
                if (a == null) return err("文章不存在");
                if (me == null || a.author != me) return err("只能删除自己的文章");
                arts.remove(a.id);
                return ok();
            }
            case "/share" -> {
                if (a == null) return err("文章不存在");
                a.forwordNum++;
                return ok();
            }
            case "/comment" -> {
                Art r = arts.get(num(p.getOrDefault("resourceId", p.get("resourceid"))));
                String u = user(num(p.get("memberid")));
                if (r == null) return err("文章不存在");
                if (u == null) return err("用户不存在");
                r.comments.add(new String[] {u, p.get("content"), "" + System.currentTimeMillis()});
                return ok();
            }
            case "/commentList" -> {
                Art r = arts.get(num(p.get("resourceid")));
                String name = p.get("name").trim();
                List<String[]> cs = r == null ? new ArrayList<>() : new ArrayList<>(r.comments);
                Collections.reverse(cs);
                cs.removeIf(c -> !name.isEmpty() && !c[0].equals(name));
                return "{\"total\":" + cs.size() + ",\"rows\":"
                        + arr(page(cs, p), c -> obj("username", c[0], "content", c[1], "addtime", c[2])) + "}";
            }
            default -> { // "/version"
                if (version.equals(p.get("VersionCode").trim())) return obj("IsUpdate", "0");
                return obj("IsUpdate", "1", "AppUpdateInfo", info, "DownPath", base + "/files/" + update.getName());
            }
        }
    }

    String row(Art a, Integer me) {
        return obj("id", "" + a.id, "username", a.username, "addtime", a.addtime, "content", a.content,
                "commenttotal", "" + a.comments.size(), "praise", "" + a.praisers.size(),
                "forwordNum", "" + a.forwordNum, "isPraise", me != null && a.praisers.contains(me) ? "1" : "0",
                "images", a.images, "cover", a.cover);
    }

    String user(int id) { return id >= 1 && id <= names.size() ? names.get(id - 1) : null; }

    Integer member(HttpExchange x) {
        for (String c : String.join(";", x.getRequestHeaders().getOrDefault("Cookie", List.of())).split(";"))
            if ((c = c.trim()).startsWith("SESSION=") && sessions.containsKey(c.substring(8))) return sessions.get(c.substring(8));
        return null;
    }

    String upload(Part f) throws IOException {
        if (f == null || f.filename().isEmpty() && f.data().length == 0) return obj("error", "1", "message", "没有文件");
        String fn = f.filename().replaceAll(".*[/\\\\]", "");
        int dot = fn.lastIndexOf('.');
        String ext = dot >= 0 && fn.substring(dot + 1).matches("[A-Za-z0-9]{1,10}") ? fn.substring(dot) : "";
        String name = UUID.randomUUID().toString().replace("-", "") + ext;
        Files.write(uploads.resolve(name), f.data());
        return obj("error", "0", "url", base + "/files/" + name);
    }

    void serveFile(HttpExchange x, String name) throws IOException {
        Path f = name.equals(update.getName()) ? update.toPath()
                : name.matches("\\w[\\w.-]*") ? uploads.resolve(name) : null;
        String type = URLConnection.guessContentTypeFromName(name);
        if (f == null || !Files.isRegularFile(f)) send(x, 404, "text/plain", new byte[0]);
        else send(x, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f));
    }

    // ---- HTTP, form and JSON helpers ----

    static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        x.getResponseBody().write(b);
    }

    static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            String k = URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), UTF_8);
            if (!k.isEmpty()) p.put(k, e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), UTF_8));
        }
    }

    /** multipart/form-data: plain fields go to p, parts with a filename to files (bytes kept exact). */
    static void multipart(byte[] b, String boundary, Map<String, String> p, Map<String, Part> files) {
        byte[] delim = ("--" + boundary).getBytes(UTF_8), next = ("\r\n--" + boundary).getBytes(UTF_8);
        int i = indexOf(b, delim, 0);
        while (i >= 0) {
            int s = i + delim.length;
            if (s + 1 < b.length && b[s] == '-' && b[s + 1] == '-') break; // closing delimiter
            int h = indexOf(b, "\r\n\r\n".getBytes(), s), end = h < 0 ? -1 : indexOf(b, next, h + 4);
            if (end < 0) break;
            String head = new String(b, s, h - s, UTF_8), name = attr(head, "name"), fn = attr(head, "filename");
            byte[] data = Arrays.copyOfRange(b, h + 4, end);
            if (name != null && fn != null) files.put(name, new Part(fn, data));
            else if (name != null) p.put(name, new String(data, UTF_8));
            i = end + 2;
        }
    }

    static String attr(String head, String key) {
        Matcher m = Pattern.compile("(?i)(?<![\\w-])" + key + "=(\"([^\"]*)\"|[^;\\s]*)").matcher(head);
        return m.find() ? (m.group(2) != null ? m.group(2) : m.group(1)) : null;
    }

    static int indexOf(byte[] b, byte[] n, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - n.length; i++) {
            for (int j = 0; j < n.length; j++) if (b[i + j] != n[j]) continue outer;
            return i;
        }
        return -1;
    }

    static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return -1; } // -1: not a number
    }

    static <T> List<T> page(List<T> all, Map<String, String> p) {
        int rows = num(p.get("rows")) < 1 ? 10 : num(p.get("rows"));
        long from = (long) (Math.max(1, num(p.get("page"))) - 1) * rows;
        return from >= all.size() ? List.of() : all.subList((int) from, (int) Math.min(all.size(), from + rows));
    }

    static <T> String arr(List<T> l, Function<T, String> f) {
        return l.stream().map(f).collect(Collectors.joining(",", "[", "]"));
    }

    static String ok() { return obj("state", "success"); }

    static String err(String msg) { return obj("state", "error", "msg", msg); }

    /** A JSON object from alternating keys and string values. */
    static String obj(String... kv) {
        StringJoiner j = new StringJoiner(",", "{", "}");
        for (int i = 0; i < kv.length; i += 2) j.add(q(kv[i]) + ":" + q(kv[i + 1]));
        return j.toString();
    }

    static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : Objects.toString(s, "").toCharArray())
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20 || c == 0x2028 || c == 0x2029) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        return b.append('"').toString();
    }
}
