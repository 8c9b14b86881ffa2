/*
 * Runs HttpUtil's get, signed get, form, JSON, multipart and file-upload calls over real loopback
 * HTTP. BackendServer serves a temporary data folder. One JDK HttpServer records request headers
 * and answers with gzip, and another echoes the request body back. whenPortFree retries server
 * start on the fixed configured port while another run holds it. One test removes the active
 * network through the Robolectric ConnectivityManager shadow and expects every call to throw
 * NetErrorException.
 */
package com.cysanor.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Pair;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.account.AccountLoginWorker;
import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.network.RequestInfo;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.readerapi.network.url.WebParameters;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;
import com.ixneren.readerapi.account.FreshStartApp;

/**
 * J14: HttpUtil's calls against the backend stand-in, their headers and gzip, and the network
 * check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshStartApp.class)
public class HttpUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Missing parent folders are created first, so nested paths such as books/7/1.txt can be
     * passed as they are; the text is stored as UTF-8.
     */
    private static File write(File dir, String path, String text) throws Exception {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Other test runs on this machine use the same port now and then: wait for it. */
    private static <T> T whenPortFree(Callable<T> start) throws Exception {
        // Retries every 500 ms and rethrows on the failure with i == 240, which is 241 attempts
        // and about 120 s of sleeping. Only a BindException, thrown directly or as the cause, is
        // retried; any other failure is rethrown at once.
        for (int i = 0; ; i++) {
            try {
                return start.call();
            } catch (Exception e) {
                if (i == 240 || !(e instanceof BindException || e.getCause() instanceof BindException)) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    @Test
    public void callsReachTheBackend() throws Exception {
        File data = tmp.newFolder("data");
        // The value written here must come back as a JSON number from the sync config URL checked
        // below.
        write(data, "sync.properties", "shelf_sync_interval=77\n");
        write(data, "books/7/1.txt", "第一章 天下");
        File upload = write(tmp.getRoot(), "note.txt", "note");
        final File dataDir = data;
        BackendServer server = whenPortFree(() -> BackendServer.start(dataDir));
        try {
            String sync = CommUrlManager.getSyncConfigUrl();
            assertTrue(HttpUtil.get(sync).contains("\"shelf_sync_interval\":77"));
            // a host that only the settings map to this machine
            assertTrue(HttpUtil.get("http://wap.cmread.com/r/p/myspacedata.jsp").contains("ticketBalance"));

            Pair<String, String> chapter = UrlManager.getChapterContentUrl("7", "1");
            // The second element of the pair is the signature. Prefixing "0" makes it wrong, so
            // the server must answer with its error message instead of the chapter text.
            assertTrue(HttpUtil.getWithSign(chapter.first, chapter.second).contains("第一章 天下"));
            assertTrue(HttpUtil.getWithSign(chapter.first, "0" + chapter.second).contains("签名错误"));

            // the task api as a signed-in user: the common params follow the account
            AccountLoginWorker.getInstance().requestLogin();
            // Login finishes in the background, so this polls up to 100 times at 100 ms (about 10
            // s) for the account to be logged in.
            for (int i = 0; i < 100 && !AccountManager.getInstance().isLoggedIn(); i++) {
                Thread.sleep(100);
            }
            // The full URL carries the common params; after login these must include the user's
            // uid followed directly by idsign, and the server must have recorded that uid.
            String redDot = new RequestInfo(WebParameters.GET_RED_DOT_TASK).getFullUrl();
            int uid = AccountManager.getInstance().getUserId();
            assertTrue(redDot.contains("uid=" + uid + "&idsign="));
            assertTrue(server.userIds().contains(uid));
            assertTrue(HttpUtil.postForm(redDot, new HashMap<String, String>(), true, true).contains("\"code\":\"0\""));

            // A JSON post to the sync URL must yield an empty string, not null.
            assertEquals("", HttpUtil.postJson(sync, "{}"));
            Map<String, String> files = Collections.singletonMap("file", upload.getPath());
            assertTrue(HttpUtil.postMultipart(sync, Collections.singletonMap("a", "b"), files).contains("shelf_sync_interval"));
            // The text argument is sent along with the file; the sync config must still appear in
            // the response.
            assertTrue(HttpUtil.uploadFiles(sync, Collections.singletonList(upload.getPath()), true, "好书").contains("shelf_sync_interval"));
        } finally {
            // Stopping in finally frees the fixed port, so later tests and whenPortFree can bind
            // it.
            server.stop();
        }
    }

    @Test
    public void hostOverrideTokenSignAndGzip() throws Exception {
        final Map<String, String> seen = new HashMap<String, String>();
        // Listens on the port configured for the server in SETTINGS, so URLs built by UrlManager
        // reach this recorder; whenPortFree waits if another run still holds that port.
        int port = Integer.parseInt(CommUrlManager.SETTINGS.getProperty("server.port").trim());
        final InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        HttpServer recorder = whenPortFree(() -> HttpServer.create(address, 0));
        recorder.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                Headers h = exchange.getRequestHeaders();
                // Only the report path is answered; any other request gets 404 and leaves seen
                // untouched.
                if (!exchange.getRequestURI().getPath().equals("/report/yuelicount")) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                seen.put("host", h.getFirst("Host"));
                seen.put("tokenId", h.getFirst("tokenId"));
                seen.put("sign", h.getFirst("sign"));
                seen.put("gzip", h.getFirst("Accept-Encoding"));
                // A length of 0 in sendResponseHeaders means chunked with no declared length, and
                // the body is gzip-compressed, so HttpUtil must decode Content-Encoding to get the
                // text.
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
                exchange.sendResponseHeaders(200, 0);
                OutputStream out = new GZIPOutputStream(exchange.getResponseBody());
                out.write("{\"count\":\"三\"}".getBytes(StandardCharsets.UTF_8));
                out.close();
            }
        });
        recorder.start();
        try {
            // The server sends no trailing newline, so the newline in the expected text comes from
            // how getWithSign builds its result.
            assertEquals("{\"count\":\"三\"}\n", HttpUtil.getWithSign(UrlManager.getUserYueliUrl(), "s1"));
            // The Host header must carry the configured host name even though the connection
            // reaches the loopback address.
            assertEquals("report.books.example", seen.get("host"));
            // The tokenId header must hold the app's channel id, and the sign header the signature
            // argument exactly as given.
            assertEquals(GlobalApp.getInstance().getChannelId(), seen.get("tokenId"));
            assertEquals("s1", seen.get("sign"));
            assertEquals("gzip", seen.get("gzip"));
        } finally {
            recorder.stop(0);
        }
    }

    @Test
    public void networkOffFailsWithNetError() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) GlobalApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the app's connectivity check finds no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        final String url = CommUrlManager.getSyncConfigUrl();
        final Map<String, String> none = new HashMap<String, String>();
        assertThrows(NetErrorException.class, () -> HttpUtil.get(url));
        assertThrows(NetErrorException.class, () -> HttpUtil.getWithSign(url, "s"));
        assertThrows(NetErrorException.class, () -> HttpUtil.postForm(url, none, true, true));
        assertThrows(NetErrorException.class, () -> HttpUtil.postJson(url, "{}"));
        assertThrows(NetErrorException.class, () -> HttpUtil.postMultipart(url, none, none));
        // The file list is null here, so the network check has to throw before the list is used.
        assertThrows(NetErrorException.class, () -> HttpUtil.uploadFiles(url, null, true, "x"));
    }

    @Test
    public void uploadWithoutTextSendsTheFiles() throws Exception {
        File upload = write(tmp.getRoot(), "note.txt", "note body");
        // Port 0 lets the OS pick a free port, so this server needs no whenPortFree.
        HttpServer echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        echo.createContext("/", exchange -> {
            // The raw request body is sent back with a prefix, so the file's text shows up in the
            // response only if the file was actually sent.
            byte[] body = ("got:" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        echo.start();
        try {
            String url = "http://127.0.0.1:" + echo.getAddress().getPort() + "/upload";
            // The text argument is null, and the file must still be sent.
            assertTrue(HttpUtil.uploadFiles(url, Collections.singletonList(upload.getPath()), true, null).contains("note body"));
        } finally {
            echo.stop(0);
        }
    }
}
