/*
 * Wraps the app's HTTP calls: URL-encoded form POST, GET, JSON POST and multipart file upload, all
 * returning the response body as text or throwing on failure. Each request is built by buildGet,
 * buildPost or openConnection, which for plain http URLs ask AppManager for an IP for the host,
 * put that IP in the URL and send the original name in a Host header. Apache-client requests then
 * go through execute, which adds the optional tokenId, gzip and sign headers, accepts only status
 * 200 with a body, unzips gzip responses and reads the text with readStream. postJson and
 * postMultipart use HttpURLConnection directly and report failures as ErrorMsgException instead of
 * NetErrorException. No state is shared between calls, since every call builds its own client or
 * connection.
 */
package com.cysanor.common.network;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.cysanor.common.CommonApp;
import com.cysanor.common.CommonPaths;
import com.cysanor.common.dns.AppManager;
import com.cysanor.common.utils.ApkUtils;
import com.cysanor.common.utils.ReaderLogger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * HttpUtil是对android中网络请求的封装，方便业务代码去使用
 */
public class HttpUtil {
    /**
     * Only static helpers live here, so no instance is ever created.
     */
    private HttpUtil() {
    }

    /**
     * 网络不可用时抛出异常
     */
    private static void checkNetwork() throws NetErrorException {
        // Every public request path reaches this check, either directly or through execute, so a
        // missing connection fails before any socket is opened. Form POST and GET are checked
        // twice, once in the caller and once in execute.
        if (!ApkUtils.isNetworkAvailable(CommonApp.getContext())) {
            throw new NetErrorException("网络不可用，请检查网络状态");
        }
    }

    /**
     * 请求不同在于GET 是只读取指定rul的内容，而POST则会将请求字段作为参数提交给url
     * 这里可能存在一定的性能隐患如果查询内容过大的话，所以请尽量使用get方法去请求，如
     * 果遇到GET不支持的网络服务则使用此方法
     *
     * @param url 请求的URL
     */
    public static String postForm(String url, Map<String, String> paramsMap, boolean withToken, boolean withGzip) throws NetErrorException {
        // Passes withUserAgent as false, so createClient sends an empty user-agent string.
        return postFormWithClient(url, paramsMap, withToken, withGzip, false);
    }

    private static final String TAG = HttpUtil.class.getSimpleName();

    /**
     * 设置request 相关信息
     *
     * @param url 请求的URL
     */
    private static HttpPost buildPost(String url) {
        // The host is swapped only when the scheme is "http", ignoring case. https URLs, URLs
        // without a scheme and hosts for which getHostIp returns null are left unchanged.
        Uri uri = Uri.parse(url);
        String domain = null;
        boolean hasRedirect = false;
        if (uri.getScheme() != null) {
            if (uri.getScheme().equalsIgnoreCase("http")) {
                domain = uri.getHost();
                String dns = AppManager.getInstance().getHostIp(domain);
                if (dns != null) {
                    // Only the first match is replaced. Right after the scheme, that match is the
                    // host in the authority part.
                    url = url.replaceFirst(domain, dns);
                    hasRedirect = true;
                }
            }
        }
        HttpPost request = new HttpPost(url);
        if (hasRedirect) {
            // Once the host is replaced by an IP, the Host header still carries the original name,
            // so the server can route by name.
            request.addHeader("Host", domain);
        }
        return request;
    }


    /**
     *
     * @param url 请求的URL
     * @param withUserAgent 请求头 User-Angent
     *
     * @return 响应给客户端服务
     * @throws NetErrorException
     */

    public static String postFormWithClient(String url, Map<String, String> paramsMap, boolean withToken, boolean withGzip, boolean withUserAgent) throws NetErrorException {
        // The steps run in this order: network check, then one name/value pair per map entry, then
        // the encoded body, then execute. A null map sends an empty form body.
        checkNetwork();
        List<NameValuePair> params = new ArrayList<>();
        if (paramsMap != null) {
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                params.add(new BasicNameValuePair(key, value));
            }
        }
        HttpPost request = null;
        try {
            request = buildPost(url);
            // UTF-8 is always supported, so the catch is not expected to run.
            request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A new client is made for every call, and the signature is null, so no sign header is
        // added.
        return execute(createClient(withUserAgent), request, withToken, withGzip, null);
    }

    /**
     * GET 请求
     *
     * @param url 请求的URL
     * @param withToken 请求HTTP头中的token （可选）
     * @param withGzip 请求HTTP头中gzip包（可选）
     *
     * @return 响应给客户端服务
     * @throws NetErrorException
     */
    public static String get(String url, boolean withToken, boolean withGzip) throws NetErrorException, IOException {
        // Same as getWithSign, but with a null signature, so no sign header is sent.
        return executeGet(url, withToken, withGzip, null);
    }

    /**
     * Does the same host-to-IP swap as buildPost. The only difference is that the final URL is
     * trimmed before the HttpGet is built.
     */
    private static HttpGet buildGet(String url) {
        Uri uri = Uri.parse(url);
        String domain = null;
        boolean hasRedirect = false;
        if (uri.getScheme() != null) {
            if (uri.getScheme().equalsIgnoreCase("http")) {
                domain = uri.getHost();
                String dns = AppManager.getInstance().getHostIp(domain);
                if (dns != null) {
                    url = url.replaceFirst(domain, dns);
                    hasRedirect = true;
                }
            }
        }
        HttpGet request = new HttpGet(url.trim());
        if (hasRedirect) {
            request.addHeader("Host", domain);
        }
        return request;
    }

    /**
     * A null or empty result counts as failure. Because readStream adds "\n" after every line,
     * only a body with no lines at all yields "" and fails here. NetErrorException is rethrown
     * unchanged. Any other exception, such as a malformed URL rejected by HttpGet, becomes a
     * NetErrorException with an empty message.
     */
    private static String executeGet(String url, boolean withToken, boolean withGzip, String signature) throws NetErrorException, IOException {
        checkNetwork();
        String result = "";
        try {
            result = executeWithDefaultClient(buildGet(url), withToken, withGzip, signature);
            if (result == null || result.length() == 0)
                throw new NetErrorException("无法获取数据");
        } catch (NetErrorException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new NetErrorException("");
        }
        return result;
    }

    /**
     * GET 请求
     *
     * @param url 请求的URL
     * 默认携带toke，gzip对应发送请求头信息的值
     *
     * @return 响应给客户端服务
     * @throws NetErrorException
     */
    public static String get(String url) throws NetErrorException, IOException {
        // Uses the defaults: the tokenId header and gzip are both on.
        return get(url, true, true);
    }

    /**
     * Same as get(url), plus a "sign" header carrying the given signature. An empty signature adds
     * no header.
     */
    public static String getWithSign(String url, String signature) throws NetErrorException, IOException {
        return executeGet(url, true, true, signature);
    }

    /**
     * 文件流转换
     *
     * @param is 文件流
     *
     * @throws IOException
     */
    public static String readStream(InputStream is) throws IOException {
        // Reads with an 8192-char buffer using the platform default charset. Each line is
        // re-terminated with "\n", so "a\r\nb" becomes "a\nb\n", and a trailing newline is added
        // even when the body had none.
        BufferedReader in = new BufferedReader(new InputStreamReader(is), 8192);
        StringBuilder buffer = new StringBuilder();
        String line = "";
        try {
            while ((line = in.readLine()) != null) {
                buffer.append(line + "\n");
            }
        } finally {
            try {
                // Closes the stream passed in, so callers do not need to close it after this
                // returns.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return buffer.toString();
    }

    /**
     * Shared by the form POST, GET and upload paths. It decorates the request, runs it and turns
     * every network failure into a NetErrorException.
     */
    private static String execute(HttpClient client, HttpUriRequest request, boolean withToken, boolean withGzip, String signature) throws NetErrorException {
        checkNetwork();
        String result = "";
        InputStream instream = null;
        try {
            if (withToken) {
                // When the app's channel id is null or empty, CommonPaths.sEncodedValue is sent
                // instead. setHeader replaces any tokenId already on the request.
                String tokenId = ((CommonApp) CommonApp.getContext()).getChannelId();
                if (tokenId == null || tokenId.length() <= 0) {
                    tokenId = CommonPaths.sEncodedValue;
                }
                request.setHeader("tokenId", tokenId);
            }
            if (withGzip) {
                request.addHeader("Accept-Encoding", "gzip");
            }
            if (!TextUtils.isEmpty(signature)) {
                request.addHeader("sign", signature);
            }

            // Runs the request; with the clients made here, this can block for up to 100 s to
            // connect and 600 s per read.
            HttpResponse response = client.execute(request);
            if (response == null || response.getStatusLine() == null) {
                throw new NetErrorException("");
            }
            int statusCode = response.getStatusLine().getStatusCode();
            ReaderLogger.logDebugTag(TAG, request.getURI().toString() + ", statusCode = "
                    + statusCode);
            HttpEntity entity = response.getEntity();
            Header contentEncoding = response.getFirstHeader("Content-Encoding");
            // Only status 200 with a body counts as success. Any other status, including 204 or
            // another 2xx, throws with an empty message and the body is never read.
            if (entity != null && statusCode == HttpStatus.SC_OK) {
                instream = entity.getContent();
                // Only a "gzip" Content-Encoding, ignoring case, is unzipped. Any other encoding
                // is logged and read raw.
                if (contentEncoding != null
                        && contentEncoding.getValue()
                        .equalsIgnoreCase("gzip")) {
                    instream = new GZIPInputStream(instream);
                } else if (contentEncoding == null) {
                    ReaderLogger.logDebugTag(TAG, "contentEncoding == null");
                } else {
                    ReaderLogger.logDebugTag(TAG, "equalsIgnoreCase isn't gzip mode "
                    );
                }
                result = readStream(instream);
            } else {
                throw new NetErrorException("");
            }
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            throw new NetErrorException("");
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            throw new NetErrorException("");
        } catch (UnknownHostException e) {
            e.printStackTrace();
            throw new NetErrorException("");
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetErrorException("");
        } catch (SecurityException e) {
            e.printStackTrace();
            throw new NetErrorException("");
        } finally {
            // readStream has already closed the raw stream. If closing the gzip wrapper fails
            // here, the text already read is dropped and "" is returned.
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    result = "";
                    e.printStackTrace();
                }
            }
        }
        // Logs the whole response body at info level.
        Log.i(TAG, "result =" + result);
        return result;
    }

    private static String executeWithDefaultClient(HttpUriRequest request, boolean withToken, boolean withGzip, String signature) throws NetErrorException {
        // Builds a fresh default client for each request. The withUserAgent flag of createClient
        // does not apply on this path.
        DefaultHttpClient client = createDefaultClient();
        return execute(client, request, withToken, withGzip, signature);
    }

    /**
     *
     * @param withUserAgent HTTP HEAD 信息提交用户代理
     *
     * @return DefaultHttpClient
     */

    public static DefaultHttpClient createClient(boolean withUserAgent) {
        // Timeouts are in milliseconds: 100 * 1000 = 100000 ms, or 100 s, to connect, and 600 *
        // 1000 = 600000 ms, or 10 minutes, between reads. Redirects are followed.
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams
                .setConnectionTimeout(params, 100 * 1000);
        HttpConnectionParams.setSoTimeout(params, 600 * 1000);
        HttpConnectionParams.setSocketBufferSize(params,
                8192);
        HttpClientParams.setRedirecting(params, true);
        String useragent = "";
        // With the flag off, the user agent is set to an empty string rather than left unset.
        if (withUserAgent){
            useragent = ((CommonApp)CommonApp.getContext()).getAppName();
        }


        ReaderLogger.logInfoThread("user-agent", "" + useragent);

        HttpProtocolParams.setUserAgent(params, useragent);
        return new DefaultHttpClient(params);
    }


    /**
     *
     * @return DefaultHttpClient
     *
     */
    public static DefaultHttpClient createDefaultClient() {
        // Sets the same timeouts and buffer size as createClient, but through raw parameter names,
        // and adds HTTP/1.1 and a UTF-8 content charset. No user agent or redirect setting is
        // applied here.
        DefaultHttpClient client = new DefaultHttpClient();
        client.getParams().setParameter(
                "http.connection.timeout", 100 * 1000); // 连接超时时间设置
        client.getParams().setParameter(
                "http.socket.timeout", 600 * 1000); // 链接建立后请求数据限制时间
        client.getParams().setParameter(
                "http.socket.buffer-size",
                8192); // 缓存buf大小
        client.getParams().setParameter(
                "http.protocol.version",
                HttpVersion.HTTP_1_1);
        client.getParams().setParameter(
                "http.protocol.content-charset",
                "UTF-8"); // 设置内容编码,这里编码为UTF-8
        return client;
    }

    /**
     * Does the same host-to-IP swap as buildGet and buildPost, but an empty scheme or an empty IP
     * also counts as no mapping. It returns the connection before it is connected, so callers can
     * still set the method and headers.
     */
    private static HttpURLConnection openConnection(String url)
            throws IOException {
        String domain = null;
        boolean hasRedirect = false;
        Uri urlUri = Uri.parse(url);
        if (!TextUtils.isEmpty(urlUri.getScheme())) {
            if ("http".equalsIgnoreCase(urlUri.getScheme())) {
                domain = urlUri.getHost();
                String dns = AppManager.getInstance().getHostIp(domain);
                if (!TextUtils.isEmpty(dns)) {
                    url = url.replaceFirst(domain, dns);
                    hasRedirect = true;
                }
            }
        }
        URL u = new URL(url);

        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
        if (hasRedirect) {
            conn.setRequestProperty("Host", domain);
        }
        return conn;
    }

    /**
     * The network check runs outside the try, so its exception reaches the caller as thrown.
     * Inside the try, only an unknown host produces a message ("cannot connect to server"); every
     * other failure throws ErrorMsgException with an empty message.
     */
    public static String postJson(String urlStr, String json)
            throws ErrorMsgException {
        checkNetwork();
        try {
            HttpURLConnection conn = openConnection(urlStr);
            ReaderLogger.logDebugTag(TAG, conn.getURL().toString());
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");

            conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/json");

            DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
            // A null json sends a POST with an empty body. Otherwise the text is sent as UTF-8
            // bytes.
            if (json != null) {
                ds.write(json.getBytes("utf-8"));
            }
            ds.flush();

            // Reading the response code completes the request. On 200 the method returns ""
            // without reading the body. Any other status falls through and returns null, so
            // callers must treat null, not an exception, as a rejected request.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                return "";
            }

        } catch (UnknownHostException e) {
            e.printStackTrace();
            throw new ErrorMsgException("无法连接服务器");
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            throw new ErrorMsgException("");
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorMsgException("");
        } catch (SecurityException e) {
            e.printStackTrace();
            throw new ErrorMsgException("");
        } catch (Exception e) {
            e.printStackTrace();
            throw new ErrorMsgException("");
        }
        return null;
    }

    /**
     * The field map and the file map must both be non-null. A null map throws inside the try, and
     * that is reported as ErrorMsgException. The network check runs before the try and is not
     * rewrapped.
     */
    public static String postMultipart(String urlStr, Map<String, String> params, Map<String, String> files) throws ErrorMsgException {
        String res = null;
        checkNetwork();
        // The boundary is the current time in milliseconds. For a time of 123, each part opens
        // with "--123" and the body ends with "--123--\r\n".
        String BOUNDARY = "" + System.currentTimeMillis(); // 边界标识 以当前时间生成
        final String MULTIPART_FORM_DATA = "multipart/form-data";
        // 最终数据都是这样形式开始 // --AaB03x
        final String BOUNDARY_PREFIX = "--";
        // 回车换行
        final String LINE_END = "\r\n";
        // 最终数据都是这样形式结尾 // --AaB03x--
        final String MULTIPART_SUFFIX = BOUNDARY_PREFIX + BOUNDARY
                + BOUNDARY_PREFIX + LINE_END;
        try {
            HttpURLConnection conn = openConnection(urlStr);
            ReaderLogger.logDebugTag(TAG, conn.getURL().toString());
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");

            conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
            conn.setRequestProperty("Charset", "UTF-8");
            // Announces the boundary in the Content-Type header. It must match the markers written
            // into the body, or the server cannot split the parts.
            conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA
                    + ";boundary=" + BOUNDARY);

            DataOutputStream ds = new DataOutputStream(conn.getOutputStream());

            StringBuilder sb = new StringBuilder();
            // 第一部分 表单属性
            for (Map.Entry<String, String> entry : params.entrySet()) {// 构建表单字段内容
                sb.append(BOUNDARY_PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINE_END);
                sb.append("Content-Disposition: form-data; name=\"")
                        .append(entry.getKey()).append("\"").append(LINE_END)
                        .append(LINE_END);
                sb.append(entry.getValue());
                sb.append(LINE_END);
            }
            // All text fields are written as one block before any file part. The bytes use the
            // platform default charset, not the UTF-8 named in the header.
            ds.write(sb.toString().getBytes());

            // 第二部分 文件
            for (Map.Entry<String, String> entry : files.entrySet()) {
                StringBuilder split = new StringBuilder();
                split.append(BOUNDARY_PREFIX);
                split.append(BOUNDARY);
                File file = new File(entry.getValue());
                // A path with no file behind it is skipped with no error and no part is written
                // for it, so the upload can contain fewer files than the map.
                if (file.exists()) {
                    split.append(LINE_END)
                            .append("Content-Disposition: form-data;")
                            .append("name=\"").append(entry.getKey())
                            .append("\";")
                            .append("filename=\"").append(file.getName())
                            .append("\"")
                            .append(LINE_END)
                            .append("Content-Type: application/octet-stream")
                            .append(LINE_END).append(LINE_END);
                    ds.write(split.toString().getBytes());
                    sb.append(split.toString());
                    // Reads the file again by its path and streams it in 1024-byte chunks, so the
                    // whole file is never held in memory.
                    FileInputStream fis = new FileInputStream(
                            entry.getValue());
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = fis.read(buffer)) != -1) {
                        ds.write(buffer, 0, len);
                    }
                    sb.append("byte data");
                    sb.append(LINE_END);
                    // The CRLF ends the file's bytes before the next boundary or the closing
                    // marker.
                    ds.write(LINE_END.getBytes());
                    fis.close();
                }
            }
            sb.append(MULTIPART_SUFFIX);
            ds.write(MULTIPART_SUFFIX.getBytes());
            ds.flush();

            // A non-2xx status makes getInputStream throw. That lands in the catch below and
            // becomes an ErrorMsgException. On success, the body text is returned.
            InputStream inputStream = conn.getInputStream();
            res = readStream(inputStream);
            if (inputStream != null)
                inputStream.close();

            conn.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
            throw new ErrorMsgException("");
        }
        return res;
    }

    /**
     * @param url       服务器地址
     * @param paths     图片路径
     * @param fullPaths 图片完整路径标识
     * @param comment   文本内容
     * @throws NetErrorException
     */

    public static String uploadFiles(String url, List<String> paths, boolean fullPaths, String comment) throws NetErrorException {
        // Builds the HttpPost directly instead of through buildPost, so no host-to-IP swap or Host
        // header is applied. The network check happens inside execute.
        HttpPost request = new HttpPost(url);
        MultipartEntity multipartEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE, null,
                Charset.forName("UTF-8"));

        try {
            // The comment is added as a UTF-8 text part only when it is non-empty.
            if (!TextUtils.isEmpty(comment)) {
                multipartEntity.addPart("comment", new StringBody(comment,
                        Charset.forName("UTF-8"))); // 设置参数
            }
            if (paths != null && !paths.isEmpty()) {
                for (String path : paths) {
                    if (!fullPaths) {
                        // When fullPaths is false, each entry is treated as a name relative to
                        // CommonPaths.IMAGE_CACHE_DIR. For example, "a.jpg" becomes that
                        // directory, a separator and "a.jpg".
                        path = CommonPaths.IMAGE_CACHE_DIR
                                + File.separator + path;
                    }
                    // Every file goes under the same part name, "file", in list order.
                    multipartEntity.addPart("file", new FileBody(new File(path))); // 设置图片

                }
            }
            request.setEntity(multipartEntity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        DefaultHttpClient client = createDefaultClient();
        // Always sends the tokenId header and asks for gzip. It uses the default client's timeouts
        // and no signature.
        return execute(client, request, true, true, null);
    }
}
