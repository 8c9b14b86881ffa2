// Stand-in for the app's backend servers (account, gifts, tasks, chapter content, version/update,
// download files and the two Migu pages), which cannot be had: one plain-http server on 127.0.0.1
// at server.port of the classpath resource servers.properties (every server root and fixed host in
// that file points here). It serves only the endpoints the app's code calls, keeps its own state
// (users, login codes, gifts, tasks, ticket balance) and computes each answer from the request,
// that state and the data folder it is given. start(dataDir) / stop() (start waits up to 60 s for
// the port while another run holds it); main(args[0] = data folder) runs it standalone.
//
// The user is the common params' "uid" (with "idsign" when sent, which must match); an unknown
// user, book, chapter, code or a bad param gets the error form the endpoint's parser handles.
// /interface/content also needs the "sign" header (MD5 of the raw query, as CommonParams signs).
// Endpoints: /interface/register, getUserInfo, getUserByToken, getRegistGift550,
// awardRegistGift550, getExitRemind, getExtendInfo, getVersionInfo, getForceVersionInfo,
// getSyncConfig, content; /apk/update.apk; /task/bookshelf, changeConfig, readTime, center;
// /state/init; /files/<name>; /211/images/<name>; /r/p/catalogdata.jsp, /r/p/myspacedata.jsp.
// Data folder layout (every part optional):
//   version.properties   versionCode, versionName, description, file (a name under files/: the
//                        update file, also at /apk/update.apk), minVersionCode (a client whose
//                        "version" is below it gets type 1 and the force-version answer)
//   sync.properties      shelf_sync_interval, expired_data_sync_interval (minutes)
//   files/<name>         download files and the update file, served at /files/<name>
//   images/<name>        images at /211/images/<name> (covers; exit_remind.png is the exit image)
//   books/<bookId>/<chapterId>.txt       a free chapter (UTF-8 text); ids are numbers
//   books/<bookId>/<chapterId>.paid.txt  a paid chapter: its text only for a VIP user, others get
//                                        the buy-page label (ChapterContentLoader code 1/101)
//   migu/<bookId>.txt    a Migu book: one chapter name a line (catalogdata.jsp pages it)
//   migu/<bookId>.total  the totalSize catalogdata.jsp answers (else the number of names)
//   extend/<id>.txt      the "data" text of getExtendInfo?id=<id>
// Rules: register by the same "imei" gives the same user; the novice pack is GIFTS gifts (ids
// 1..GIFTS), gift n unlocks (n-1) days after registration and adds one VIP day; tasks bookshelf
// and changeConfig award TASK_POINTS once each; readTime adds chapterNum chapters (a point each).
// Task answers are {code, msg, data}: bookshelf/changeConfig data {task, award, points}; readTime
// {award, points, readChapters, readMinutes}; /state/init {redDot, undoneTasks}; center {points,
// level, readChapters, readMinutes, tasks: [{task, name, award, done}]}. popMall entries of a gift
// are {bookId, chapterCount} for each book in books/.
// Test hooks: issueLoginCode(uid) (a one-use code for getUserByToken), claimedGifts(uid),
// tasksDone(uid), readChapters(uid), isVip(uid), userIds(), shiftClock(ms), get/setTicketBalance,
// setMiguFailPage(page) (catalogdata.jsp answers that page with an error; 0: none).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

public class BackendServer {
    public static final int GIFTS = 3;
    public static final int TASK_POINTS = 10;
    private static final long DAY = 24L * 3600 * 1000;

    private final File dataDir;
    private final int port;
    private HttpServer server;
    private ExecutorService executor;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> loginCodes = new HashMap<>();
    private int nextUid = 10001;
    private long clockShift;
    private double ticketBalance;
    private volatile int miguFailPage;

    private static class User {
        int id;
        String name, password, idSign, device;
        long registered, vipUntil;
        int points, readChapters;
        long readMillis;
        final List<Integer> gifts = new ArrayList<>();
        final Set<String> tasks = new LinkedHashSet<>();
    }

    private BackendServer(File dataDir, int port) {
        this.dataDir = dataDir;
        this.port = port;
    }

    public static BackendServer start(File dataDir) {
        try {
            Properties settings = new Properties();
            InputStream in = BackendServer.class.getClassLoader().getResourceAsStream("servers.properties");
            if (in == null) {
                throw new IllegalStateException("servers.properties not on the classpath");
            }
            try {
                settings.load(in);
            } finally {
                in.close();
            }
            BackendServer backend = new BackendServer(dataDir, Integer.parseInt(settings.getProperty("server.port").trim()));
            backend.listen();
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in cannot start", e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        BackendServer backend = start(new File(args.length > 0 ? args[0] : "stubs/backend/data"));
        System.out.println("backend stand-in on http://127.0.0.1:" + backend.port + " data " + backend.dataDir);
    }

    private void listen() throws IOException {
        // The port is fixed by the settings: wait a while for another run's server to let it go.
        for (long until = System.currentTimeMillis() + 60000; server == null; ) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > until) {
                    throw e;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException stop) {
                    throw e;
                }
            }
        }
        executor = Executors.newFixedThreadPool(4, new java.util.concurrent.ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "backend-stand-in");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    // ---- test hooks ----

    public synchronized String issueLoginCode(int uid) {
        if (!users.containsKey(uid)) {
            throw new IllegalArgumentException("no user " + uid);
        }
        String code = Long.toHexString(Double.doubleToLongBits(Math.random())) + uid;
        loginCodes.put(code, uid);
        return code;
    }

    public synchronized List<Integer> claimedGifts(int uid) {
        User user = users.get(uid);
        return user == null ? new ArrayList<Integer>() : new ArrayList<>(user.gifts);
    }

    public synchronized Set<String> tasksDone(int uid) {
        User user = users.get(uid);
        return user == null ? new TreeSet<String>() : new TreeSet<>(user.tasks);
    }

    public synchronized int readChapters(int uid) {
        User user = users.get(uid);
        return user == null ? 0 : user.readChapters;
    }

    public synchronized boolean isVip(int uid) {
        User user = users.get(uid);
        return user != null && user.vipUntil > now();
    }

    public synchronized List<Integer> userIds() {
        return new ArrayList<>(users.keySet());
    }

    public synchronized void shiftClock(long millis) {
        clockShift += millis;
    }

    public synchronized double getTicketBalance() {
        return ticketBalance;
    }

    public synchronized void setTicketBalance(double balance) {
        ticketBalance = balance;
    }

    public void setMiguFailPage(int page) {
        miguFailPage = page;
    }

    // ---- routing ----

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = params(exchange);
        Object answer;
        if (path.startsWith("/files/") || path.startsWith("/211/images/") || path.equals("/apk/update.apk")) {
            String name = path.equals("/apk/update.apk") ? version().getProperty("file") : path.substring(path.lastIndexOf('/') + 1);
            File file = dataFile(path.startsWith("/211/images/") ? "images" : "files", name);
            if (file == null || !file.isFile()) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] bytes = Files.readAllBytes(file.toPath());
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = range != null && range.matches("bytes=\\d{1,9}-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
            if (from > 0 && from < bytes.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
                send(exchange, 206, "application/octet-stream", java.util.Arrays.copyOfRange(bytes, from, bytes.length));
            } else {
                send(exchange, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", bytes);
            }
            return;
        } else if (path.equals("/interface/content")) {
            String sign = exchange.getRequestHeaders().getFirst("sign");
            String query = exchange.getRequestURI().getRawQuery();
            send(exchange, 200, "application/octet-stream", content(p, sign != null && sign.equalsIgnoreCase(md5(query))));
            return;
        } else if (path.equals("/interface/getVersionInfo") || path.equals("/interface/getForceVersionInfo")) {
            answer = versionInfo(p, path.contains("Force"));
        } else if (path.equals("/interface/getSyncConfig")) {
            Properties sync = properties("sync.properties");
            answer = sync.isEmpty() ? map("error_code", "1", "error_msg", "无同步配置")
                    : map("error_code", "0", "shelf_sync_interval", Long.parseLong(sync.getProperty("shelf_sync_interval", "1440").trim()),
                    "expired_data_sync_interval", Long.parseLong(sync.getProperty("expired_data_sync_interval", "1440").trim()));
        } else if (path.equals("/interface/register")) {
            answer = register(p);
        } else if (path.equals("/interface/getUserInfo")) {
            answer = userInfo(p);
        } else if (path.equals("/interface/getUserByToken")) {
            answer = userByToken(p);
        } else if (path.equals("/interface/getRegistGift550")) {
            answer = novicePack(p);
        } else if (path.equals("/interface/awardRegistGift550")) {
            answer = awardGift(p);
        } else if (path.equals("/interface/getExitRemind")) {
            answer = exitRemind(p);
        } else if (path.equals("/interface/getExtendInfo")) {
            answer = extendInfo(p);
        } else if (path.matches("/task/(bookshelf|changeConfig|readTime|center)|/state/init")) {
            answer = task(path, p);
        } else if (path.equals("/r/p/catalogdata.jsp")) {
            answer = miguCatalog(p);
        } else if (path.equals("/r/p/myspacedata.jsp")) {
            answer = map("ticketBalance", getTicketBalance());
        } else {
            answer = null;
        }
        if (answer == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json;charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- account ----

    private synchronized Object register(Map<String, String> p) {
        if (isEmpty(p.get("pckName"))) {
            return map("code", "1", "msg", "参数错误");
        }
        User user = null;
        String device = p.get("imei");
        for (User u : users.values()) {
            if (!isEmpty(device) && device.equals(u.device)) {
                user = u;
            }
        }
        if (user == null) {
            user = new User();
            user.id = nextUid++;
            user.name = "u" + user.id;
            user.password = Long.toString(Double.doubleToLongBits(Math.random()) & 0xffffffffL, 36);
            user.idSign = Integer.toHexString((user.id + ":" + user.password).hashCode());
            user.device = device;
            user.registered = now();
            users.put(user.id, user);
        }
        return map("code", "0", "userInfo", map("name", user.name, "password", user.password,
                "id", String.valueOf(user.id), "idSign", user.idSign));
    }

    /** The user the common params name (uid, and idsign when sent), or null. */
    private User user(Map<String, String> p) {
        User user;
        try {
            user = users.get(Integer.valueOf(p.get("uid")));
        } catch (NumberFormatException e) {
            return null;
        }
        String idSign = p.get("idsign");
        return user == null || (!isEmpty(idSign) && !idSign.equals(user.idSign)) ? null : user;
    }

    private synchronized Object userInfo(Map<String, String> p) {
        User user = user(p);
        if (user == null) {
            return map("error_code", "1", "error_msg", "用户不存在");
        }
        return map("error_code", "0", "data", map("vipFlag", user.vipUntil > now() ? 1 : 0,
                "user", map("id", user.id, "nickName", "书友" + user.id, "logo", "", "level", level(user), "idSign", user.idSign)));
    }

    private synchronized Object userByToken(Map<String, String> p) {
        Integer uid = loginCodes.remove(String.valueOf(p.get("token")));
        User user = uid == null ? null : users.get(uid);
        if (user == null) {
            return map("code", "1", "msg", "登录已失效");
        }
        return map("code", "0", "userInfo", map("id", user.id, "name", user.name, "password", user.password,
                "nickName", "书友" + user.id, "headBg", "", "level", level(user)));
    }

    private static int level(User user) {
        return 1 + user.points / 100;
    }

    // ---- novice pack ----

    private synchronized Object novicePack(Map<String, String> p) {
        User user = user(p);
        if (user == null) {
            return map("code", "1", "msg", "用户不存在");
        }
        int next = user.gifts.size() + 1;
        if (next > GIFTS) {
            return map("code", "2", "msg", "新手礼包已领完");
        }
        return map("code", "0", "data", map("giftId", String.valueOf(next), "giftType", "1",
                "giftDesc", "新手礼包第" + next + "天：1天VIP", "popMsg", "领取新手礼包第" + next + "天",
                "nextGiftTime", user.registered + (next - 1) * DAY));
    }

    private synchronized Object awardGift(Map<String, String> p) {
        User user = user(p);
        if (user == null) {
            return map("code", "1", "msg", "用户不存在");
        }
        int next = user.gifts.size() + 1;
        if (!String.valueOf(next).equals(p.get("giftId")) || next > GIFTS) {
            return map("code", "2", "msg", "礼包已领取或不存在");
        }
        if (now() < user.registered + (next - 1) * DAY) {
            return map("code", "3", "msg", "还未到领取时间");
        }
        user.gifts.add(next);
        user.vipUntil = Math.max(user.vipUntil, now()) + DAY;
        List<Object> mall = new ArrayList<>();
        for (String bookId : list(new File(dataDir, "books"))) {
            mall.add(map("bookId", bookId, "chapterCount", list(new File(dataDir, "books/" + bookId)).size()));
        }
        return map("code", "0", "msg", "领取成功", "data", map("giftType", "1",
                "vipEndTime", String.valueOf(user.vipUntil), "vipEndDesc", "VIP剩余" + ((user.vipUntil - now() + DAY - 1) / DAY) + "天",
                "popTitle", "已领取新手礼包第" + next + "天", "popButtonDesc", "去看书", "popUrl", root() + "/vip/index",
                "popMall", mall, "nextGiftTime", next < GIFTS ? user.registered + next * DAY : null));
    }

    // ---- version (error_code/data as UpdateChecker parses it) ----

    private Properties version() throws IOException {
        return properties("version.properties");
    }

    private Object versionInfo(Map<String, String> p, boolean force) throws IOException {
        Properties version = version();
        int client, latest, min;
        try {
            client = Integer.parseInt(p.get("version"));
            latest = Integer.parseInt(version.getProperty("versionCode", "").trim());
            min = Integer.parseInt(version.getProperty("minVersionCode", "0").trim());
        } catch (NumberFormatException e) {
            return map("error_code", "1", "error_msg", "无版本信息");
        }
        if (force && client >= min) {
            return map("error_code", "2", "error_msg", "无需强制升级");
        }
        String file = version.getProperty("file", "").trim();
        return map("error_code", "0", "data", map("versionCode", latest, "versionName", version.getProperty("versionName", ""),
                "description", version.getProperty("description", ""), "type", client < min ? 1 : 0,
                "url", dataFile("files", file) == null ? "" : root() + "/files/" + file));
    }

    // ---- exit remind, extension ----

    private synchronized Object exitRemind(Map<String, String> p) {
        User user = user(p);
        if (user == null) {
            return map("error_code", "1", "error_msg", "用户不存在");
        }
        int next = user.gifts.size() + 1;
        String title, content, okTxt;
        boolean gift = next <= GIFTS && now() >= user.registered + (next - 1) * DAY;
        if (gift) {
            title = "新手礼包";
            content = "您的新手礼包第" + next + "天还未领取";
            okTxt = "去领取";
        } else {
            int left = 2 - user.tasks.size();
            title = "今日任务";
            content = left > 0 ? "还有" + left + "个任务未完成，完成可得" + TASK_POINTS + "积分" : "今天已读" + user.readChapters + "章，明天再来";
            okTxt = "去看看";
        }
        boolean image = new File(dataDir, "images/exit_remind.png").isFile();
        return map("error_code", "0", "data", map("title", title, "content", content,
                "contentUrl", image ? root() + "/211/images/exit_remind.png" : "", "okTxt", okTxt,
                "okUrl", root() + "/user/readtask", "type", gift ? "1" : "2"));
    }

    private Object extendInfo(Map<String, String> p) throws IOException {
        File file = dataFile("extend", p.get("id") + ".txt");
        if (file == null) {
            return map("error_code", "1", "error_msg", "无此扩展");
        }
        return map("error_code", "0", "id", p.get("id"), "data", readText(file).trim());
    }

    // ---- tasks (form posts, answered as {code, msg, data}) ----

    private synchronized Object task(String path, Map<String, String> p) {
        User user = user(p);
        if (user == null) {
            return map("code", "1", "msg", "用户不存在");
        }
        if (path.equals("/task/bookshelf") || path.equals("/task/changeConfig")) {
            String task = path.substring("/task/".length());
            if (!user.tasks.add(task)) {
                return map("code", "2", "msg", "任务已完成");
            }
            user.points += TASK_POINTS;
            return map("code", "0", "msg", "任务完成", "data", map("task", task, "award", TASK_POINTS, "points", user.points));
        } else if (path.equals("/task/readTime")) {
            long start, end;
            int chapters;
            try {
                end = Long.parseLong(p.get("endTime"));
                start = isEmpty(p.get("startTime")) ? end : Long.parseLong(p.get("startTime"));
                chapters = Integer.parseInt(p.get("chapterNum"));
            } catch (NumberFormatException e) {
                return map("code", "3", "msg", "参数错误");
            }
            if (start > end || chapters < 0) {
                return map("code", "3", "msg", "参数错误");
            }
            user.readChapters += chapters;
            user.readMillis += end - start;
            user.points += chapters;
            return map("code", "0", "msg", "上报成功", "data", map("award", chapters, "points", user.points,
                    "readChapters", user.readChapters, "readMinutes", user.readMillis / 60000));
        } else if (path.equals("/state/init")) {
            int left = 2 - user.tasks.size();
            return map("code", "0", "msg", "", "data", map("redDot", left > 0 ? 1 : 0, "undoneTasks", left));
        }
        List<Object> tasks = new ArrayList<>(); // /task/center
        tasks.add(map("task", "bookshelf", "name", "加入书架", "award", TASK_POINTS, "done", user.tasks.contains("bookshelf")));
        tasks.add(map("task", "changeConfig", "name", "修改阅读设置", "award", TASK_POINTS, "done", user.tasks.contains("changeConfig")));
        return map("code", "0", "msg", "", "data", map("points", user.points, "level", level(user),
                "readChapters", user.readChapters, "readMinutes", user.readMillis / 60000, "tasks", tasks));
    }

    // ---- chapter content (ChapterContentLoader's binary format) ----

    private byte[] content(Map<String, String> p, boolean signed) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        String bookId = p.get("bid");
        File book = isEmpty(bookId) ? null : dataFile("books", bookId);
        boolean vip;
        synchronized (this) {
            User user = user(p);
            vip = user != null && user.vipUntil > now();
        }
        try {
            if (!signed) {
                return error(bytes, out, "签名错误");
            }
            if (book == null || !book.isDirectory()) {
                return error(bytes, out, "书籍不存在");
            }
            if (p.containsKey("ids")) {
                String[] ids = p.get("ids").split(",");
                out.writeInt(0);
                out.writeInt(ids.length);
                for (String id : ids) {
                    long chapterId = Long.parseLong(id.trim());
                    File free = new File(book, chapterId + ".txt");
                    File paid = new File(book, chapterId + ".paid.txt");
                    byte[] text = free.isFile() ? Files.readAllBytes(free.toPath())
                            : vip && paid.isFile() ? Files.readAllBytes(paid.toPath()) : new byte[0];
                    out.writeLong(chapterId);
                    out.writeLong(text.length);
                    out.write(text);
                }
            } else {
                long chapterId = Long.parseLong(String.valueOf(p.get("id")));
                File free = new File(book, chapterId + ".txt");
                File paid = new File(book, chapterId + ".paid.txt");
                if (free.isFile() || (vip && paid.isFile())) {
                    byte[] text = Files.readAllBytes((free.isFile() ? free : paid).toPath());
                    out.writeInt(0);
                    out.writeInt(100);
                    out.writeLong(text.length);
                    out.write(text);
                } else if (paid.isFile()) {
                    byte[] label = (root() + "/bookv3/buy/yhbuy?bookid=" + bookId + "&chapterid=" + chapterId).getBytes(StandardCharsets.UTF_8);
                    out.writeInt(1);
                    out.writeInt(101);
                    out.writeLong(label.length);
                    out.write(label);
                } else {
                    return error(bytes, out, "章节不存在");
                }
            }
        } catch (NumberFormatException e) {
            return error(bytes, out, "参数错误");
        }
        out.flush();
        return bytes.toByteArray();
    }

    private static byte[] error(ByteArrayOutputStream bytes, DataOutputStream out, String message) throws IOException {
        bytes.reset();
        byte[] text = message.getBytes(StandardCharsets.UTF_8);
        out.writeInt(-1);
        out.writeLong(text.length);
        out.write(text);
        out.flush();
        return bytes.toByteArray();
    }

    // ---- Migu pages ----

    private Object miguCatalog(Map<String, String> p) throws IOException {
        String bookId = String.valueOf(p.get("bid"));
        bookId = bookId.startsWith("MIGU_") ? bookId.substring(5) : bookId;
        File file = dataFile("migu", bookId + ".txt");
        File total = dataFile("migu", bookId + ".total");
        int page, size;
        try {
            page = Integer.parseInt(p.get("page"));
            size = Integer.parseInt(p.get("pageSize"));
        } catch (NumberFormatException e) {
            return null;
        }
        if (file == null || page < 1 || size < 1 || page == miguFailPage) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (String line : readText(file).split("\\r?\\n")) {
            if (!line.trim().isEmpty()) {
                names.add(line.trim());
            }
        }
        List<Object> chapters = new ArrayList<>();
        for (int i = (page - 1) * size; i < names.size() && i < page * size; i++) {
            chapters.add(map("chapterName", names.get(i)));
        }
        return map("totalSize", total == null ? names.size() : Integer.parseInt(readText(total).trim()), "page", page, "chapterList", chapters);
    }

    // ---- helpers ----

    private Properties properties(String name) throws IOException {
        Properties properties = new Properties();
        String text = readText(new File(dataDir, name));
        if (text != null) {
            properties.load(new java.io.StringReader(text));
        }
        return properties;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String root() {
        return "http://127.0.0.1:" + port;
    }

    /** A file or folder directly under the data folder's sub-folder, or null (no path escapes). */
    private File dataFile(String folder, String name) {
        if (isEmpty(name) || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            return null;
        }
        File file = new File(new File(dataDir, folder), name);
        return file.exists() ? file : null;
    }

    private static List<String> list(File folder) {
        String[] names = folder.list();
        List<String> result = new ArrayList<>();
        if (names != null) {
            result.addAll(new TreeSet<>(java.util.Arrays.asList(names)));
        }
        return result;
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if ("POST".equals(exchange.getRequestMethod()) && type != null && type.startsWith("application/x-www-form-urlencoded")) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            parse(new String(body.toByteArray(), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parse(String query, Map<String, String> params) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                // a value that is not %-encoded is kept as sent
            }
            if (!key.isEmpty() && !params.containsKey(key)) {
                params.put(key, value);
            }
        }
    }

    private long now() {
        return System.currentTimeMillis() + clockShift;
    }

    private static String readText(File file) throws IOException {
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
