/*
 * Static client for a remote book service. It loads and decrypts the service config, trades the
 * logged-in account's uid for an access token, and fetches book details, paged chapter catalogs,
 * chapter text, the ticket balance and a pay URL. Authenticated calls go through requestJson,
 * which signs URLs in appendAuthParams with the config and token held by MiguSession; a reply that
 * asks for login forces MiguSession to refresh the token and the request is retried once. Public
 * methods catch checked failures and return null, or -1 for the balance. Catalog pages are also
 * written to a temporary cache file, which is renamed once the catalog is complete.
 */
package com.ixneren.migu;

import android.text.Html;
import android.text.TextUtils;

import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.beans.BookInfo;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.beans.LocationData;
import com.ixneren.readerapi.beans.UserInfo;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.readerapi.storage.FileStorage;
import com.cysanor.common.CommonPaths;
import com.cysanor.common.network.HttpUtil;
import com.cysanor.common.network.NetErrorException;
import com.cysanor.common.utils.ReaderLogger;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiguApi {

    private static final String logTag = MiguApi.class.getSimpleName();

    /**
     * Hashes the UTF-8 bytes of the input with the named MessageDigest algorithm and writes each
     * byte as two lowercase hex digits. Callers set the case themselves: the sign code is
     * uppercased and the token request code is lowercased.
     */
    private static String digestHex(String rawString) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest messageDigest = MessageDigest.getInstance("");
        messageDigest.update(rawString.getBytes("UTF-8"));
        byte[] digest = messageDigest.digest();
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
            // Masking with 0xFF undoes sign extension, so byte -1 becomes "ff" rather than
            // "ffffffff".
            String hex = Integer.toHexString(0xFF & digest[i]);
            // Pads single-digit values so every byte takes two characters, e.g. 0x0A gives "0a",
            // not "a".
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * Returns the URL unchanged when no config is loaded. Otherwise it always appends the key and
     * app key, and it adds the token, back URL and signature only when a non-empty token is
     * available. With no token, only an error is logged.
     */
    private static String appendAuthParams(String url) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MiguConfig config = MiguSession.getInstance().getExtensionConfig();
        if (config != null) {
            StringBuilder sBuilder = new StringBuilder(url);
            // Picks the separator so the new parameters extend an existing query string instead of
            // starting a second one.
            if (url.contains("?")) {
                sBuilder.append("&");
            } else {
                sBuilder.append("?");
            }
            if (!url.contains("") && !url.contains("")) {
                sBuilder.append("");
            }
            sBuilder.append("").append(config.getSpMiguKey()).append("&appkey=").append(config.getClientId())
            ;
            AccessToken token = MiguSession.getInstance().loadToken();
            if (token == null || TextUtils.isEmpty(token.getAccessToken())) {
                ReaderLogger.logErrorTag(logTag, "empty migu token");
            } else {
                // The token is URL-encoded in the query but used raw in the signature input below.
                sBuilder.append("&third_accesstoken=").append(URLEncoder.encode(token.getAccessToken(), "utf-8"))
                        .append("&backurl=").append(config.getRedirectUri())
                        .append("&sign_code=").append(digestHex(config.getClientId()
                                + token.getAccessToken() + config.getSpMiguKey() + config.getClientSecret()).toUpperCase());
            }

            url = sBuilder.toString();
        }
        return url;
    }

    /**
     * Downloads the config envelope. When both the key field and "data" are non-empty, data is
     * decoded and then decrypted with that key. If the key is empty, data is parsed as it arrived.
     * A config that parses is stored in MiguSession and persisted in decrypted form, so
     * loadExtensionConfig can parse it without decrypting. Returns null on any failure.
     */
    public static MiguConfig fetchMiguConfig() {
        MiguConfig config = null;
        try {
            ReaderLogger.logErrorTag("Conn", "migu鉴权URL>>>>" + UrlManager.getExtensionUrl("MIGU"));
            String result = HttpUtil.get(UrlManager.getExtensionUrl("MIGU"));
            String pkg = null;
            String appInfo = null;
            if (!TextUtils.isEmpty(result)) {
                JSONObject obj = new JSONObject(result);
                pkg = obj.optString("");
                appInfo = obj.optString("data");
                if (!TextUtils.isEmpty(appInfo) && !TextUtils.isEmpty(pkg)) {
                    byte[] bytes = com.ixneren.reader.util.encrypt.DataCipher.decrypt(com.ixneren.reader.util.encrypt.TextDecoder.decode(appInfo), pkg);
                    if (bytes != null) {
                        appInfo = new String(bytes, "UTF-8");
                    } else {
                        appInfo = null;
                    }
                }
                if (!TextUtils.isEmpty(appInfo)) {
                    config = MiguSession.getInstance().parseConfig(appInfo);
                    if (config != null) {
                        MiguSession.getInstance().setExtensionConfig(config);
                        MiguSession.getInstance().saveExtensionConfig(pkg, appInfo);
                    }
                }
            }
        } catch (NetErrorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * Returns null when the first reply is empty. A reply containing loginSubmitUrl means the
     * token was rejected: the token is force-refreshed and the URL is fetched again, always
     * signed, even when needsAuth was false. There is only one retry. Its reply is returned even
     * if it still asks for login; an empty retry keeps the first JSON.
     */
    private static JSONObject requestJson(String url, boolean needsAuth) throws IOException, NoSuchAlgorithmException, NetErrorException, JSONException {
        String result = HttpUtil.get(needsAuth ? appendAuthParams(url) : url);
        JSONObject json = null;
        if (!TextUtils.isEmpty(result)) {
            json = new JSONObject(result);
            if (json.has("loginSubmitUrl")) {
                // 需要跳转到验证页面
                MiguSession.getInstance().refreshToken(true);
                result = HttpUtil.get(appendAuthParams(url));
                if (!TextUtils.isEmpty(result)) {
                    json = new JSONObject(result);
                }
            }
        }
        return json;
    }

    /**
     * Works only for a logged-in account (uid > 0), and fetches the config first if none is
     * cached. The client credentials and uid are joined into a query-style string and hashed to a
     * lowercase code. The form then sends this code instead of client_secret. A token is built
     * only when the reply has no "error" key and a non-empty access_token.
     */
    public static AccessToken fetchAccessToken() {
        AccessToken token = null;
        UserInfo user = AccountManager.getInstance().getAccount();
        if (user != null && user.getUid() > 0) {
            // 已登录用户
            MiguConfig config = MiguSession.getInstance().getExtensionConfig();
            if (config == null) {
                config = fetchMiguConfig();
            }
            if (config != null) {
                // 获取到鉴权配置信息
                StringBuilder sBuilder = new StringBuilder();
                sBuilder.append("client_id=").append(config.getClientId())
                        .append("&client_secret=").append(config.getClientSecret())
                        .append("&redirect_uri=").append(config.getRedirectUri())
                        .append("&grant_type=").append(config.getGrantType())
                        .append("").append(config.getSpMiguKey())
                        .append("&e_uid=").append(user.getUid())
                        .append("")
                ;
                try {
                    String code = digestHex(sBuilder.toString()).toLowerCase();
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("client_id", config.getClientId());
                    params.put("redirect_uri", config.getRedirectUri());
                    params.put("grant_type", config.getGrantType());
                    params.put("code", code);
                    params.put("", config.getSpMiguKey());
                    params.put("e_uid", Integer.toString(user.getUid()));
                    params.put("", "");
                    // The time is taken before the post, so the token counts as slightly older
                    // than it is and expires a little early rather than late.
                    long time = System.currentTimeMillis();
                    String result = HttpUtil.postForm("", params, false, false);
                    ReaderLogger.logWarn(logTag, "uid:" + user.getUid());
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject json = new JSONObject(result);
                        if (!json.has("error") && !TextUtils.isEmpty(json.optString("access_token"))) {
                            token = new AccessToken();
                            token.setAccessToken(json.optString("access_token"));
                            token.setTokenType(json.optString("token_type"));
                            token.setExpiresIn(json.optLong("expires_in"));
                            token.setRefreshToken(json.optString(""));
                            token.setGotTime(time);
                            token.setUid(user.getUid());
                        }
                    } else {
                        token = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return token;
    }

    /**
     * Makes a signed request for the parsed book id and copies the reply fields into a BookInfo.
     * Returns null when the reply is empty or a request step fails.
     */
    public static BookInfo getBookInfo(String bookId) {
        BookInfo bookInfo = null;
        String url = "" + ShelfItemBook.parseBookId(bookId);
        try {
            JSONObject json = requestJson(url, true);
            if (json != null) {
                bookInfo = new BookInfo();
                bookInfo.setBookId(bookId);
                bookInfo.setTitle(json.optString("showName"));
                bookInfo.setAuthor(json.optString("author"));
                bookInfo.setUpdateTime(json.optString("lastChapterUpdateTime"));
                // Codes 0 to 3 map to FREE, BOOK, CHAPTER and WORDS. A missing field reads as 0
                // and so gives FREE; any other value gives UNKNOWN.
                switch (json.optInt("chargeMode")) {
                    case 0:
                        bookInfo.setChargeMode(BookInfo.ChargeMode.FREE);
                        break;
                    case 1:
                        bookInfo.setChargeMode(BookInfo.ChargeMode.BOOK);
                        break;
                    case 2:
                        bookInfo.setChargeMode(BookInfo.ChargeMode.CHAPTER);
                        break;
                    case 3:
                        bookInfo.setChargeMode(BookInfo.ChargeMode.WORDS);
                        break;
                    default:
                        bookInfo.setChargeMode(BookInfo.ChargeMode.UNKNOWN);
                }
                bookInfo.setPrice(json.optDouble("price"));
                bookInfo.setFree(json.optInt("isFree") == 1);
                bookInfo.setDescription(json.optString("desc"));
                bookInfo.setWordSize(json.optString("wordSize"));
                bookInfo.setChapterCount(json.optInt("chapterSize"));
                bookInfo.setStatus(json.optInt("status") == 1);
                bookInfo.setAvailable(json.optInt("") == 0);
                // The cover path in the reply is relative, so it is prefixed with the site host.
                bookInfo.setCover("http://wap.cmread.com" + json.optString("bigCoverLogo"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NetErrorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bookInfo;
    }

    /**
     * Fetches the catalog 1000 chapters per page in ascending order until chapterCount reaches the
     * totalSize read from the first reply. With totalSize 2350 it reads pages 1, 2 and 3 (1000,
     * 1000, 350); after page 3 the count is 2350 and the loop ends. An empty page, a null reply or
     * an exception stops the loop early and returns the partial list. The list is null if no page
     * produced chapters.
     */
    public static List<Chapter> getChapterList(String bookId) {
        List<Chapter> list = null;
        int page = 1;
        // Starting at -1 with total 0 makes the loop condition true for the first pass. The count
        // is reset to 0 before the first request.
        int chapterCount = -1;
        int total = 0;
        File cacheFile = null;
        while (chapterCount < total) {
            String url = "http://wap.cmread.com/r/p/catalogdata.jsp?orderType=asc&bid=" + bookId + "&pageSize=1000&page=" + page;
            try {
                if (chapterCount == -1) {
                    chapterCount = 0;
                }
                JSONObject json = requestJson(url, true);
                if (json != null) {
                    if (total == 0) {
                        // 创建临时缓存文件并读取总章节数量
                        cacheFile = getCacheFile("MIGU_" + bookId, "{", 0, false);
                        total = json.optInt("totalSize");
                    }
                    JSONArray chapterArray = json.optJSONArray("chapterList");
                    if (chapterArray != null && chapterArray.length() > 0) {
                        // 缓存章节列表
                        String temp = chapterArray.toString();
                        StringBuffer sBuffer = new StringBuffer();
                        sBuffer.insert(0, "\"page" + page + "\":");
                        sBuffer.append(temp).append(",");
                        cacheFile = getCacheFile("MIGU_" + bookId, sBuffer.toString(), page, false);

                        if (list == null) {
                            list = new ArrayList<Chapter>();
                        }
                        int count = chapterArray.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject chapterJson = chapterArray.getJSONObject(i);
                            Chapter chapter = new Chapter();
                            chapter.setId(chapterJson.optString(""));
                            chapter.setBookId(bookId);
                            chapter.setName(chapterJson.optString("chapterName"));
                            chapter.setIsFree(chapterJson.optInt("") == 0);
                            list.add(chapter);
                        }
                        chapterCount += count;
                    } else {
                        break;
                    }
                    page++;
                } else {
                    break;
                }
            } catch (NetErrorException e) {
                e.printStackTrace();
                break;
            } catch (IOException e) {
                e.printStackTrace();
                break;
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return list;
            }
        }

        // The file is renamed to its final name only when every counted chapter was fetched, so an
        // interrupted catalog stays as the .tmp file.
        if (cacheFile != null && cacheFile.exists() && chapterCount >= total) {
            // 章节写完后将临时文件改为正式文件
            getCacheFile("MIGU_" + bookId, "", page, true);
        }
        return list;
    }

    /**
     * Returns null for null JSON or when encoding fails. For "chapterContent", the HTML is reduced
     * to plain text, stored as UTF-8 bytes and saved through Chapter.saveChapterContent. For
     * "order", the purchase details go into the label (absolute order URL), format (chapter name),
     * longitude (ticket balance) and latitude (price). Any other pageType returns an object
     * holding only the path and URL.
     */
    private static LocationData parseChapterContent(JSONObject json, String bookId, String chapterId) {
        LocationData chapter = null;
        try {
            if (json != null) {
                chapter = new LocationData();
                chapter.setPath(bookId);
                chapter.setUrl(chapterId);
                String pageType = json.optString("pageType");
                if ("chapterContent".equals(pageType)) {
                    String content = json.optString("content");
                    if (!TextUtils.isEmpty(content)) {
                        chapter.setData(Html.fromHtml(content).toString().getBytes("UTF-8"));
                        Chapter.saveChapterContent(chapter);
                    }
                } else if ("order".equals(pageType)) {
                    chapter.setLabel("http://wap.cmread.com" + json.optString("orderUrl"));
                    chapter.setFormat(json.optString("ChapterName"));
                    chapter.setLongitude(json.optDouble("ticketBalance"));
                    // -1.0 marks a missing consumePrice. With no consumePrice and marketPrice 20,
                    // latitude becomes 20.
                    double price = json.optDouble("consumePrice", -1.0);
                    chapter.setLatitude(price == -1.0 ? json.optDouble("marketPrice") : price);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return chapter;
    }

    public static LocationData getChapterContent(String bookId, String chapterId) {
        // Makes a signed request for the first page of the chapter. Returns null on any caught
        // failure.
        String url = "" + ShelfItemBook.parseBookId(bookId) + "/" + chapterId + "/index.htm?page=1";
        try {
            JSONObject json = requestJson(url, true);
            return parseChapterContent(json, bookId, chapterId);
        } catch (NetErrorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Requests a URL supplied by the caller without signing it, but a reply asking for login still
     * makes requestJson send a signed retry.
     */
    public static LocationData fetchChapterByUrl(String url, String bookId, String chapterId) {
        try {
            JSONObject json = requestJson(url, false);
            return parseChapterContent(json, bookId, chapterId);
        } catch (NetErrorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * -1 means the balance is unknown. It covers both a failed request and a reply without
     * ticketBalance, so callers cannot tell these apart.
     */
    public static double getTicketBalance() {
        double balance = -1;
        try {
            JSONObject json = requestJson("http://wap.cmread.com/r/p/myspacedata.jsp", true);
            if (json != null) {
                balance = json.optDouble("ticketBalance", -1);
            }
        } catch (NetErrorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return balance;
    }

    /**
     * The return path is URL-encoded so that its own "://" and "/" stay inside the purl parameter.
     * Returns null if encoding or signing fails.
     */
    public static String getPayUrl() {
        String format = null;
        String purl = "/cysanor://third.payed";
        try {
            purl = URLEncoder.encode(purl, "UTF-8");
            format = appendAuthParams("http://wap.cmread.com/r/p/choosemoney.jsp?vt=3&purl=" + purl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return format;
    }

    /**
     * When not finished, writes text as the given page of BOOK_DIR/fileName.tmp through
     * FileStorage.writePage and returns that file. When finished, renames the .tmp file to the
     * final path and returns null.
     */
    private static File getCacheFile(String fileName, String text, int page, boolean finished) {
        String path = CommonPaths.BOOK_DIR + "/" + fileName + "";
        String tmpPath = path + ".tmp";
        File cacheFile = null;
        if (!finished) {
            cacheFile = FileStorage.writePage(tmpPath, text, page);
        } else {
            FileStorage.renameFile(tmpPath, path);
        }
        return cacheFile;
    }
}
