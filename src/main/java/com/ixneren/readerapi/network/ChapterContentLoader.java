/*
 * Fetches chapter content for one book over HTTP GET, parses a binary response read through
 * DataInputStream (big-endian ints and longs, length-prefixed byte blocks), saves each result
 * through Chapter.saveChapterContent and returns it as LocationData. Callers get an instance from
 * obtain, which takes one from a shared static pool or makes a new one and sets its bookId. The
 * non-Migu paths of both fetch methods end in recycle inside their finally blocks. recycle shuts
 * down the HTTP client opened by openStream, clears the state and puts the instance back in the
 * pool.
 */
package com.ixneren.readerapi.network;

import android.text.TextUtils;
import android.util.Pair;

import com.ixneren.migu.MiguApi;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.LocationData;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Chapter;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.network.NetErrorException;
import com.cysanor.common.network.HttpUtil;
import com.cysanor.common.utils.ApkUtils;
import com.cysanor.common.utils.ReaderLogger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ChapterContentLoader {
    private String bookId;
    private DefaultHttpClient httpClient;
    /**
     * Shared by every caller and guarded by synchronizing on the list itself; 2 is only the
     * initial capacity, and the list grows as more instances are recycled.
     */
    private static List<ChapterContentLoader> recyclePool = new ArrayList<>(2);
    /**
     * Private so that instances come only from obtain, which always sets bookId.
     */
    private ChapterContentLoader () {}

    /**
     * A pooled instance has bookId null after recycle, so setting it here is what makes the loader
     * usable again.
     */
    public static ChapterContentLoader obtain(String bookId) {
        synchronized (recyclePool) {
            ChapterContentLoader loader;
            if (null == recyclePool || recyclePool.isEmpty()) {
                loader = new ChapterContentLoader();
            } else {
                // Takes the oldest recycled instance; an instance in the pool holds no client and
                // no bookId.
                loader = recyclePool.remove(0);
            }
            loader.setBookId(bookId);
            return loader;
        }
    }

    private void setBookId(String bookId) {
        this.bookId = bookId;
    }

    /**
     * Runs before any client is created, so an offline device fails fast with NetErrorException.
     */
    private void checkNetwork() throws NetErrorException {
        if (!ApkUtils.isNetworkAvailable(GlobalApp.getInstance())) {
            throw new NetErrorException("网络不可用，请检查网络状态");
        }
    }

    /**
     * Wire format for code 0 is an int count, then for each chapter a long id, a long length and
     * that many bytes; code -1 is a long length followed by a UTF-8 error message.
     */
    public List<LocationData> fetchChapters (String[] chapterIds) throws ErrorMsgException {
        if (TextUtils.isEmpty(bookId) || null == chapterIds) {
            throw new ErrorMsgException("无效的参数");
        }
        // Migu book ids are rejected here, before any request, because the batch call has no Migu
        // branch.
        if (ShelfItemBook.isMiguBookId(bookId)) {
            throw new ErrorMsgException("暂不支持此功能");
        }
        // The first element is the request URL and the second is the value sent in the sign
        // header.
        Pair<String, String> urlSign = UrlManager.getChapterContentUrl(bookId, chapterIds);
        InputStream is = null;
        DataInputStream dis = null;
        List<LocationData> lastContentDatas = null;
        try {
            is = openStream(urlSign.first, urlSign.second);
            // Null means openStream got no 200 response or no entity; the finally block still
            // recycles the loader.
            if (null == is) {
                return null;
            }
            dis = new DataInputStream(is);
            int respCode = dis.readInt();
            switch (respCode) {
                case 0: //成功
                    int count = dis.readInt();
                    ReaderLogger.logDebug(AccountApi.class, "get chapter content count:"+count);
                    // A count of zero or below leaves the result null rather than an empty list.
                    if (count > 0) {
                        lastContentDatas = new ArrayList<>();
                        LocationData contentData = null;
                        String chapId = null;
                        long len;
                        byte[] data = null;
                        for (int i = 0; i < count; ++i) {
                            contentData = null;
                            // The id arrives as a long and is stored as its decimal string in the
                            // url field, matching how fetchChapter stores chapterId.
                            chapId = String.valueOf(dis.readLong());
                            ReaderLogger.logDebug(AccountApi.class, "get chapter content id:"+chapId);
                            len = dis.readLong();
                            ReaderLogger.logDebug(AccountApi.class, "get chapter content len:"+len);
                            // A length of zero or below reads no bytes, so the next iteration
                            // starts directly at the following id.
                            if (len > 0) {
                                contentData = new LocationData();
                                contentData.setPath(bookId);
                                contentData.setUrl(chapId);
                                data = readBytes(dis, len);
                                contentData.setData(data);
                                // Each chapter is saved as soon as it is read, so chapters parsed
                                // before a later failure stay saved.
                                Chapter.saveChapterContent(contentData);
                                lastContentDatas.add(contentData);
                            }
                        }
                    }
                    break;
                // Any code other than 0 or -1 reads nothing more and returns null.
                case -1: //错误信息
                    byte[] errorBytes = readBytes(dis, dis.readLong());
                    String error = new String(errorBytes, "UTF-8");
                    throw new ErrorMsgException(null == error ? "未知错误" : error);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Covers the length checks and early end of stream raised by readBytes, as well as
            // failed reads of ints and longs.
            throw new ErrorMsgException("数据解析错误");
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs after the streams are closed, so the client that owns the connection outlives
            // the parsing.
            recycle();
        }
        return lastContentDatas;
    }

    /**
     * Response code 0 with sub-code 100 carries a byte block stored as the data; code 1 with
     * sub-code 101 carries a UTF-8 string stored as the label; -1 carries an error message.
     */
    public LocationData fetchChapter(String chapterId) throws ErrorMsgException {
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(chapterId)) {
            throw new ErrorMsgException("无效的参数");
        }
        LocationData data = null;
        if (!ShelfItemBook.isMiguBookId(bookId)) {
            Pair<String, String> urlSign = UrlManager.getChapterContentUrl(bookId, chapterId);
            InputStream is = null;
            DataInputStream dis = null;
            try {
                is = openStream(urlSign.first, urlSign.second);
                if (is != null) {
                    dis = new DataInputStream(is);
                    String label = null;
                    int respCode = dis.readInt();
                    ReaderLogger.logDebug(AccountApi.class, "get chapter content: code:" + respCode);
                    byte[] buyHintData = null;
                    // Other response codes, or code 0 or 1 with a different sub-code, read nothing
                    // more but still fall through to build and save a LocationData with null data
                    // and label.
                    switch (respCode) {
                        case 0:
                            int hintCode = dis.readInt();
                            if (hintCode == 100) {
                                long len = dis.readLong();
                                ReaderLogger.logDebug(AccountApi.class, "get chapter content: len:" + len);
                                buyHintData = readBytes(dis, len);
                            }
                            break;
                        case 1:
                            int contentCode = dis.readInt();
                            if (contentCode == 101) {
                                long len = dis.readLong();
                                ReaderLogger.logDebug(AccountApi.class, "get chapter content: len:" + len);
                                byte[] labelBytes = readBytes(dis, len);
                                label = new String(labelBytes, "UTF-8");
                            }
                            break;
                        case -1: //错误信息
                            long errLen = dis.readLong();
                            ReaderLogger.logDebug(AccountApi.class, "get chapter content: len:" + errLen);
                            byte[] errorBytes = readBytes(dis, errLen);
                            String error = new String(errorBytes, "UTF-8");
                            ReaderLogger.logDebug(AccountApi.class, "get chapter content: error:" + error);
                            throw new ErrorMsgException(null == error ? "未知错误" : error);
                    }
                    // Reached only when openStream returned a stream and the code was not -1.
                    data = new LocationData();
                    data.setPath(bookId);
                    data.setUrl(chapterId);
                    data.setData(buyHintData);
                    data.setLabel(label);
                    Chapter.saveChapterContent(data);
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw new ErrorMsgException("数据解析错误");
            } finally {
                try {
                    if (dis != null) {
                        dis.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                recycle();
            }
        } else {
            // Migu books bypass the HTTP path and the finally block, so this branch does not call
            // recycle.
            data = MiguApi.getChapterContent(bookId, chapterId);
        }
        return data;
    }

    /**
     * Returns null unless the status is 200 and the response has an entity; the client is kept in
     * the field so that recycle can shut it down once the stream is consumed.
     */
    private InputStream openStream(String url, String sign) throws ErrorMsgException {
        InputStream is = null;
        checkNetwork();
        // A new client is made on each call and replaces the field.
        httpClient = HttpUtil.createDefaultClient();
        try {
            HttpGet httpRequest = new HttpGet(url);
            // 设置参数
            httpRequest.addHeader("sign", sign);
            httpRequest.addHeader("Accept-Encoding", "gzip");//告诉服务端支持的压缩格式
            HttpResponse response = httpClient.execute(httpRequest);
            if (response != null && response.getStatusLine() != null
                    && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity httpEntity = response.getEntity();
                if (httpEntity != null) {
                    //构造返回结果
                    Header header = response.getFirstHeader("Content-Encoding");
                    // The header check ignores case; without a gzip Content-Encoding header the
                    // raw entity stream is returned.
                    if (header != null && header.getValue().equalsIgnoreCase("gzip")) {
                        ReaderLogger.logDebug(HttpUtil.class, "it is gzip mode = " + header.getValue());
                        //需要解压，
                        is = new GZIPInputStream(httpEntity.getContent());
                    } else {
                        is = httpEntity.getContent();
                    }
                }
            }

        } catch (ClientProtocolException e) {
            // Protocol errors surface as NetErrorException, and every other failure during the
            // request becomes ErrorMsgException.
            e.printStackTrace();
            throw new NetErrorException("网络错误");
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorMsgException("网络错误");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new ErrorMsgException("网络错误");
        } catch (Exception e) {
            e.printStackTrace();
            throw new ErrorMsgException("网络错误");
        }
        return is;
    }

    /**
     * Reads exactly len bytes in chunks of up to 8192 bytes; for example, len 20000 takes reads of
     * 8192, 8192 and 3616 bytes, or more reads if the stream returns short ones.
     */
    private static byte[] readBytes(DataInputStream dis, long len) throws IOException {
        // Lengths come from the wire as longs, so negative values or values too large for a byte
        // array are rejected before anything is allocated.
        if (len < 0 || len > Integer.MAX_VALUE) {
            throw new IOException("invalid length: " + len);
        }
        byte[] buffer = new byte[8192];
        // Starting capacity is capped at 8192, so a huge declared length does not allocate up
        // front.
        ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.min(len, buffer.length));
        long remaining = len;
        while (remaining > 0) {
            int n = dis.read(buffer, 0, (int) Math.min(buffer.length, remaining));
            // A stream that ends before len bytes have arrived raises EOFException, which the
            // callers report as a parse error.
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buffer, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * After this returns, the instance may be handed to another caller by obtain, so the caller
     * must not use it again.
     */
    private void recycle() {
        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
        }
        // Clearing both fields means the next obtain starts from a blank instance with only the
        // new bookId set.
        httpClient = null;
        bookId = null;
        synchronized (recyclePool) {
            recyclePool.add(this);
        }
    }
}
