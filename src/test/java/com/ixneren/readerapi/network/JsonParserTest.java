/*
 * Feeds each JsonParser method a small response and checks the fields it fills, plus the failure
 * branches. Some failures give null or false; others throw ErrorMsgException with the server's
 * error_msg or a fixed message. Responses are written with single quotes and converted by q, and
 * fields without getters are read by reflection through f.
 */
package com.ixneren.readerapi.network;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.cysanor.common.network.ErrorMsgException;
import com.ixneren.reader.ui.MyReadSummaryActivity;
import com.ixneren.readerapi.beans.BookInfo;
import com.ixneren.readerapi.beans.UserInfo;
import com.ixneren.readerapi.entity.Chapter;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each parse method on a response in its documented shape ('' stands for "), and the error branches callers rely on. */
@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    /** Most beans have setters only: read what the parser stored. */
    static Object f(Object o, String name) throws Exception {
        // getDeclaredField sees only the object's own class, so a field declared in a superclass
        // throws NoSuchFieldException here.
        Field field = o.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(o);
    }

    static String q(String json) {
        // Every single quote becomes a double quote, so test values cannot contain an apostrophe.
        return json.replace('\'', '"');
    }

    /**
     * Passes only on ErrorMsgException with exactly the expected message; any other exception
     * propagates and fails the test.
     */
    static void assertError(String expected, Callable<?> call) throws Exception {
        try {
            call.call();
            fail("no ErrorMsgException");
        } catch (ErrorMsgException e) {
            assertEquals(expected, e.getMessage());
        }
    }

    @Test
    public void userAccountAndProfile() throws Exception {
        // The result is an array of name, password, id and idSign, compared as a list in that
        // order.
        assertEquals(asList("u1", "pw", "7", "s7"), asList(JsonParser.parseUserInfo(
                q("{'code':'0','userInfo':{'name':'u1','password':'pw','id':'7','idSign':'s7'}}"))));
        // A non-zero code gives null, not an exception.
        assertNull(JsonParser.parseUserInfo(q("{'code':'1'}")));
        // Numeric vipFlag and id come back as ints, logo and idSign as strings.
        UserInfo a = JsonParser.parseAccountInfo(q("{'error_code':'0','data':{'vipFlag':1,'user':{'id':7,'logo':'l','idSign':'s'}}}"));
        assertEquals(asList(1, 7, "l", "s"), asList(a.getVip(), a.getUid(), a.getHead(), a.getIdSign()));
        // data with no user object counts as a format error.
        assertError("数据格式错误", () -> JsonParser.parseAccountInfo(q("{'error_code':'0','data':{}}")));
        UserInfo p = JsonParser.parseUserProfile(q("{'code':'0','userInfo':{'id':7,'name':'u1','headBg':'h'}}"));
        assertEquals(asList(7, "u1", "h"), asList(p.getUid(), p.getUserName(), p.getHead()));
    }

    @Test
    public void volumesAndChapters() throws Exception {
        Object bean = JsonParser.parseVolumeList(q("{'ntime':'t','bookId':'b','count':'2','volumes':"
                + "[{'vd':5,'vn':'v1','chapters':[{'id':'1','n':'c1'},{'id':'2','n':'c2','t':1}]}]}"));
        // count stays the string '2' while isRed is the int 1.
        assertEquals(asList("t", "b", "2", 1), asList(f(bean, "ntime"), f(bean, "bookId"), f(bean, "count"), f(bean, "isRed")));
        Object volume = ((List<?>) f(bean, "volumes")).get(0);
        assertEquals("c2", ((Chapter) ((List<?>) f(volume, "chapters")).get(1)).getName());
        // An empty body gives null rather than throwing.
        assertNull(JsonParser.parseVolumeList(""));

        // Round trip: the short i/n form is parsed, rebuilt with buildChaptersJson and parsed
        // again, and id and name must survive both steps.
        List<Chapter> list = JsonParser.parseChapterList(JsonParser.buildChaptersJson(
                JsonParser.parseChapterList(q("{'data':[{'i':'9','n':'c9'}]}"))));
        assertEquals(asList("9", "c9"), asList(list.get(0).getId(), list.get(0).getName()));
        // A body without data throws instead of giving an empty list.
        assertError("数据格式错误", () -> JsonParser.parseChapterList("{}"));
    }

    @Test
    public void readSummary() throws Exception {
        MyReadSummaryActivity.ReadSummary s = JsonParser.parseReadSummary(q("{'code':'0','comment_count':4,"
                + "'read_time_data':[{'read_time_hour':21,'avg_time':1.5}],'data':{'read_day':10,"
                + "'read_type_data':[{'type_name':'武侠','percent':'12.5%'}]}}"));
        // avg_time comes back as the float 1.5f, and the percent string '12.5%' as 12.5f with its
        // sign dropped.
        assertEquals(asList(4, 21, 1.5f, 10, "武侠", 12.5f), asList(s.commentCount, s.readTimeList.get(0).readTimeHour,
                s.readTimeList.get(0).avgTime, s.readDay, s.readTypeList.get(0).typeName, s.readTypeList.get(0).percent));
        assertError("无数据", () -> JsonParser.parseReadSummary(q("{'code':'1','error_msg':'无数据'}")));
    }

    @Test
    public void errorCodesNoteIdAndAutoBuy() throws Exception {
        // note_id arrives as a number and is returned as the string '12'.
        assertEquals("12", JsonParser.parseNoteId(q("{'error_code':'0','note_id':12}")));
        assertError("已删除", () -> JsonParser.parseNoteId(q("{'error_code':'3','error_msg':'已删除'}")));
        assertTrue(JsonParser.isSuccess(q("{'error_code':'0'}")) && JsonParser.checkSuccess(q("{'error_code':'0'}")));
        assertError("失败", () -> JsonParser.checkErrorCode(q("{'error_code':'1','error_msg':'失败'}")));
        // An empty body gives false rather than an exception.
        assertFalse(JsonParser.checkErrorCodeIfNotEmpty(""));
        assertEquals(1, JsonParser.parseAutoBuyFlag(q("{'error_code':'0','autobuy':1}")));
        // The same autobuy value with error_code 1 gives 2 instead of 1.
        assertEquals(2, JsonParser.parseAutoBuyFlag(q("{'error_code':'1','autobuy':1}")));
    }

    @Test
    public void bookInfoSyncListAndChargeVolume() throws Exception {
        BookInfo book = JsonParser.parseBookInfo(q("{'code':'0','data':{'bookId':'b1','bookName':'书','chapterCount':30,'cover':'c'}}"));
        // title is filled from bookName, and chapterCount is read as an int.
        assertEquals(asList("b1", "书", 30, "c"), asList(book.getBookId(), f(book, "title"), f(book, "chapterCount"), book.getCover()));
        assertNull(JsonParser.parseBookInfo(q("{'code':'1'}")));
        Object item = JsonParser.parseBookSyncList(q("{'code':'0','books':[{'bid':'b1','vipFlag':1,'ntime':'t','newCount':3}]}")).get(0);
        assertEquals(asList("b1", 1, "t", 3), asList(f(item, "bookId"), f(item, "vipFlag"), f(item, "ntime"), f(item, "newCount")));
        assertError("同步失败", () -> JsonParser.parseBookSyncList(q("{'code':'1'}")));
        // '{}' gives an object while the broken '[1,' gives null, so parse errors do not escape
        // this method.
        assertNotNull(JsonParser.parseChargeVolume("{}"));
        assertNull(JsonParser.parseChargeVolume("[1,"));
    }

    @Test
    public void paymentPluginExitAlertAndChapterAd() throws Exception {
        Object order = JsonParser.parsePayment(q("{'orderNo':'o1','price':9.5}"));
        // price is kept as a double.
        assertEquals(asList("o1", 9.5), asList(f(order, "orderNo"), f(order, "price")));
        Object plugin = JsonParser.parsePluginInfo(q("{'error_code':'0','data':{'vcode':3,'size':100,'icon':'i'}}"));
        // size is a long, and icon lands in iconUrl.
        assertEquals(asList(3, 100L, "i"), asList(f(plugin, "vcode"), f(plugin, "size"), f(plugin, "iconUrl")));
        assertError("获取插件信息失败", () -> JsonParser.parsePluginInfo(q("{'error_code':'1'}")));
        assertEquals("u", JsonParser.parseExitAlert(q("{'error_code':'0','data':{'contentUrl':'u'}}")).getContentUrl());
        assertError("获取信息失败", () -> JsonParser.parseExitAlert(q("{'error_code':'1'}")));
        Object ad = JsonParser.parseChapterAd(q("{'code':'0','action':'2','chapters':['[11,0]','[12]']}"));
        // Each chapters entry is itself a JSON array text; the expected list holds each array's
        // first element as a string, 11 from [11,0] and 12 from [12].
        assertEquals(asList("11", "12"), f(ad, "chapters"));
        assertError("获取信息失败", () -> JsonParser.parseChapterAd(q("{'code':'1'}")));
    }

    @Test
    public void signInNovicePackAwardAndRanking() throws Exception {
        assertEquals("5", JsonParser.parseSignIn(q("{'error_code':'0','data':{'signDay':'5'}}")).getSignDay());
        // A failure code gives null even with a data object present.
        assertNull(JsonParser.parseSignIn(q("{'error_code':'1','data':{}}")));
        assertEquals("领取成功", JsonParser.parseNovicePack(q("{'code':'0','data':{'popMsg':'领取成功'}}")).getMsg());
        // There is no code field at all, yet the data still parses.
        assertEquals("vip", JsonParser.parseAwardGift(q("{'data':{'giftType':'vip'}}")).getData().getGiftType());
        assertEquals(2, JsonParser.parseRankingBooks(q("{'code':'0','data':[{},{}]}")).size());
        // code 1 gives null even though data holds a book.
        assertNull(JsonParser.parseRankingBooks(q("{'code':'1','data':[{}]}")));
    }
}
