/*
 * Turns server JSON response strings into the app's beans (user data, volumes and chapters, book
 * info, payment orders, plugins, exit alerts, chapter ads, sign-in, gifts and rankings), and
 * builds one chapter JSON payload, all through stateless static methods. Most parsers first check
 * a status field that must equal the string "0". Some read it from "code" and others from
 * "error_code". On failure they behave differently: some return null, some throw ErrorMsgException
 * with a fixed message, and some let JSONException escape. Plain fields are read with opt* calls,
 * so a missing key becomes "", 0 or the given default, while get* calls turn a missing nested
 * object or array into a JSONException. parseVolumes hands chapter arrays to parseChapters, and
 * buildChaptersJson writes the {"data":[{"i","n"}]} shape that parseChapterList reads back.
 */
package com.ixneren.readerapi.network;

import android.text.TextUtils;

import com.ixneren.generalize.beans.RankBookInfo;
import com.ixneren.generalize.beans.RankingBean;
import com.ixneren.reader.ui.MyReadSummaryActivity;
import com.ixneren.readerapi.beans.AwardRegistGiftData;
import com.ixneren.readerapi.beans.BaseSignInData;
import com.ixneren.readerapi.beans.BookInfo;
import com.ixneren.readerapi.beans.ChapterAdInfo;
import com.ixneren.readerapi.beans.ExitAlertItem;
import com.ixneren.readerapi.beans.MiscInfo;
import com.ixneren.readerapi.beans.NovicePackInfo;
import com.ixneren.readerapi.beans.SignInData;
import com.ixneren.readerapi.beans.UserInfo;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.ChargeVolumeBean;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.entity.VolumeListBean;
import com.ixneren.readerapi.payment.PaymentOrder;
import com.ixneren.readerapi.plugin.PluginInfo;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.utils.JsonUtil;
import com.cysanor.common.utils.ReaderLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json解析类
 *
 */
public class JsonParser {
    /**
     * 解析用户名、密码、id及签名
     *
     * @param json
     * @return
     * @throws JSONException
     */
    public static String[] parseUserInfo(String json) throws JSONException, ErrorMsgException {
        // Stays null unless "code" is "0"; a missing "code" reads as "" through optString, so it
        // also yields null.
        String[] ret = null;
        JSONObject root = new JSONObject(json);
        String code = root.optString("code");
        if ("0".equals(code)) {
            // Fixed slot order: 0 name, 1 password, 2 id, 3 idSign.
            ret = new String[4];
            // getJSONObject throws JSONException when "userInfo" is absent, even after a "0" code.
            JSONObject object = root.getJSONObject("userInfo");
            ret[0] = object.optString("name");
            ret[1] = object.optString("password");
            ret[2] = object.optString("id");
            ret[3] = object.optString("idSign");
        }
        return ret;
    }

    /**
     * @param json
     * @return VolumeListBean
     * @throws JSONException
     * @Title: parseVolumeList
     */
    public static VolumeListBean parseVolumeList(String json) throws JSONException {
        // Null only for null or empty input; any other input gives a bean, with an empty volume
        // list when "volumes" is missing or is not an array.
        VolumeListBean bean = null;
        if (!TextUtils.isEmpty(json)) {
            bean = new VolumeListBean();
            JSONObject root = new JSONObject(json);
            bean.setNtime(root.optString("ntime"));
            bean.setBookId(root.optString("bookId"));
            bean.setCount(root.optString("count"));
            // The status is read as an int here rather than compared as a string; a missing "code"
            // gives 0.
            bean.setCode(root.optInt("code"));
            List<Volume> volumes = new ArrayList<>();
            if (root.has("volumes")) {
                // optJSONArray returns null when "volumes" holds a non-array value, and that case
                // is skipped by the null check below.
                JSONArray jsonArray = root.optJSONArray("volumes");
                if (null != jsonArray) {
                    final int size = jsonArray.length();
                    for (int i = 0; i < size; i++) {
                        // getJSONObject throws if any element is not an object, which aborts the
                        // whole parse rather than skipping that volume.
                        JSONObject volumeObject = jsonArray.getJSONObject(i);
                        Volume volume = new Volume();
                        volume.setVd(volumeObject.optLong("vd"));
                        volume.setVn(volumeObject.optString("vn"));
                        // The volume is added before its chapters are attached; the list holds the
                        // same object, so the later setChapters still shows in the result.
                        volumes.add(volume);
                        // A volume without a "chapters" key never has setChapters called; one
                        // whose "chapters" is not an array gets setChapters(null).
                        if (volumeObject.has("chapters")) {
                            JSONArray array = volumeObject.optJSONArray("chapters");
                            List<Chapter> chapterlist = null;
                            if (null != array) {
                                int length = array.length();
                                chapterlist = new ArrayList<>();
                                for (int j = 0; j < length; j++) {
                                    JSONObject chapterjson = array.getJSONObject(j);
                                    Chapter chapter = new Chapter();
                                    // The chapter id comes from "id" in this format, whereas
                                    // parseChapters and parseChapterList read it from "i".
                                    chapter.setId(chapterjson.optString("id"));
                                    chapter.setName(chapterjson.optString("n"));
                                    // A "t" of 1 sets the chapter's read flag and also the
                                    // bean-level flag; once set it is never cleared, so chapters
                                    // with t = 0, 1, 0 leave the bean's flag at 1.
                                    if (1 == chapterjson.optInt("t")) {
                                        chapter.setIsRead(1);
                                        bean.setIsRed(1);
                                    }
                                    chapterlist.add(chapter);
                                }
                            }
                            volume.setChapters(chapterlist);
                        }
                    }
                }
            }
            // Set even when empty, so callers get an empty list rather than null.
            bean.setVolumes(volumes);
        }
        return bean;

    }

    /**
     * 解析volume
     *
     * @param bookId
     * @param volumeArray
     * @return
     * @throws JSONException
     */
    public static List<Volume> parseVolumes(String bookId,
                                            JSONArray volumeArray) throws JSONException {
        // Never returns null; a null array yields an empty list.
        List<Volume> volumes = new ArrayList<>();
        if (null != volumeArray) {
            for (int i = 0; i < volumeArray.length(); i++) {
                JSONObject jo = volumeArray.getJSONObject(i);
                Volume volume = new Volume();
                // A volume without "chapters" keeps no chapter list.
                JSONArray chapterArray = jo.optJSONArray("chapters");
                if (null != chapterArray) {
                    // Each chapter is stamped with the caller's bookId.
                    List<Chapter> chapters = parseChapters(bookId, chapterArray);
                    volume.setChapters(chapters);
                }
                // The volume name comes from "name" here (vs "vn" in parseVolumeList), and vd is
                // not set by this path.
                volume.setVn(jo.optString("name"));
                volumes.add(volume);
            }
        }
        return volumes;
    }

    /**
     * 解析Chapter
     *
     * @param bookId
     * @param chapterArray
     * @return
     * @throws JSONException
     */
    private static List<Chapter> parseChapters(String bookId,
                                               JSONArray chapterArray) throws JSONException {
        // A null array yields an empty list.
        List<Chapter> chapters = new ArrayList<Chapter>();
        if (null != chapterArray) {
            for (int i = 0; i < chapterArray.length(); i++) {
                JSONObject jo = chapterArray.getJSONObject(i);
                Chapter chapter = new Chapter();
                chapter.setId(jo.optString("i"));
                // Only this parser fills in the chapter's book id; the other chapter parsers leave
                // it unset.
                chapter.setBookId(bookId);
                chapter.setName(jo.optString("n"));
                chapters.add(chapter);
            }
        }

        return chapters;
    }

    /**
     * 返回是否成功
     */
    public static boolean isSuccess(String content) throws ErrorMsgException, JSONException {
        boolean ret = false;
        // optString turns a numeric 0 into "0" as well, so both {"error_code":0} and
        // {"error_code":"0"} give true; a missing field gives "" and thus false. Unparseable
        // content throws instead of returning false.
        ret = "0".equals(new JSONObject(content).optString("error_code"));
        return ret;
    }

    /**
     * 阅读总结解析
     */
    public static MyReadSummaryActivity.ReadSummary parseReadSummary(String content) throws ErrorMsgException, JSONException {
        // The counters and "read_time_data" are read from the root object; the remaining figures
        // come from the nested "data" object.
        MyReadSummaryActivity.ReadSummary data = new MyReadSummaryActivity.ReadSummary();
        MyReadSummaryActivity.ReadTimeItem timeItem = null;
        JSONObject root = new JSONObject(content);
        //3,检查成功错误代码
        if (!"0".equals(root.optString("code"))) {
            // getString throws JSONException, not ErrorMsgException, when "error_msg" is missing.
            throw new ErrorMsgException(root.getString("error_msg"));
        }
        data.commentCount = root.optInt("comment_count");
        data.rateCount = root.optInt("rate_count");
        data.shareBookCount = root.optInt("share_book_count");
        data.shareNoteCount = root.optInt("share_note_count");
        // getJSONArray makes a missing "read_time_data" a JSONException, and each entry must carry
        // both "read_time_hour" and "avg_time".
        JSONArray readTimeArray = root.getJSONArray("read_time_data");
        JSONObject singleData = null;
        for (int j = 0; j < readTimeArray.length(); j++) {
            singleData = readTimeArray.getJSONObject(j);
            timeItem = new MyReadSummaryActivity.ReadTimeItem();
            timeItem.readTimeHour = singleData.getInt("read_time_hour");
            timeItem.avgTime = (float) singleData.getDouble("avg_time");
            data.readTimeList.add(timeItem);
        }
        // root is reassigned; every field read after this point comes from the nested "data"
        // object.
        root = root.getJSONObject("data");
        data.readDay = root.optInt("read_day");
        data.readHour = root.optInt("read_hour");
        data.readedBooks = root.optInt("readed_books");
        data.readedOverBooks = root.optInt("readed_over_books");
        data.totalTopInPercent = root.optString("total_top_in_percent");
        MyReadSummaryActivity.ReadTypeItem typeItem = null;
        JSONArray readTypeArray = root.getJSONArray("read_type_data");
        for (int i = 0; i < readTypeArray.length(); i++) {
            singleData = readTypeArray.getJSONObject(i);
            typeItem = new MyReadSummaryActivity.ReadTypeItem();
            typeItem.typeName = singleData.getString("type_name");
            // Strips the percent sign before parsing: "37.5%" becomes 37.5f. A non-numeric value
            // raises the unchecked NumberFormatException.
            typeItem.percent = Float.parseFloat(singleData.getString("percent").replace("%", ""));
            data.readTypeList.add(typeItem);
        }
        return data;
    }

    public static String parseNoteId(String content) throws ErrorMsgException, JSONException {
        String noteId = null;
        JSONObject root = new JSONObject(content);
        //3,检查成功错误代码
        if (!"0".equals(root.optString("error_code"))) {
            throw new ErrorMsgException(root.getString("error_msg"));
        }
        // optInt makes a missing or non-numeric "note_id" into 0, so the result is "0" rather than
        // null.
        noteId = root.optInt("note_id") + "";
        return noteId;

    }

    /**
     * Failure is signalled by throwing, so whenever this method returns, the result is true.
     */
    public static boolean checkErrorCode(String content) throws ErrorMsgException, JSONException {
        JSONObject root = new JSONObject(content);
        //3,检查成功错误代码
        if (!"0".equals(root.optString("error_code"))) {
            throw new ErrorMsgException(root.getString("error_msg"));
        }
        return true;
    }

    /**
     * 返回码检查
     *
     * @param content
     * @return
     * @throws ErrorMsgException
     * @throws JSONException
     */
    public static boolean checkResultCode(String content) throws ErrorMsgException, JSONException {
        // Performs the same checks as checkErrorCode: it either throws or returns true.
        JSONObject root = new JSONObject(content);
        //3,检查成功错误代码
        if (!"0".equals(root.optString("error_code"))) {
            throw new ErrorMsgException(root.getString("error_msg"));
        }
        return true;
    }

    /**
     * @param content
     * @return boolean
     * @throws JSONException
     * @throws ErrorMsgException
     * @Title: checkErrorCodeIfNotEmpty
     */
    public static boolean checkErrorCodeIfNotEmpty(String content) throws ErrorMsgException, JSONException {
        // Null or empty content returns false without parsing; anything else returns true or
        // throws through checkErrorCode.
        boolean isValid = false;
        if (!TextUtils.isEmpty(content)) {
            isValid = checkErrorCode(content);
        }
        return isValid;

    }

    /**
     * @param chapters
     * @return String
     * @Title: buildChaptersJson
     */
    public static String buildChaptersJson(List<Chapter> chapters) {
        // {"data":[{"i":"chapterid","n":"chaptername"}]}
        JSONObject root = new JSONObject();
        // A null or empty list still produces {"data":[]}.
        JSONArray jsonArray = new JSONArray();
        try {
            if (null != chapters && !chapters.isEmpty()) {
                for (Chapter chapter : chapters) {
                    JSONObject object = new JSONObject();
                    // JSONObject.put with a null value removes the key, so a chapter with a null
                    // id or name is written without "i" or "n".
                    object.put("i", chapter.getId());
                    object.put("n", chapter.getName());
                    jsonArray.put(object);
                }
            }
            root.put("data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * @param content
     * @return List<Chapter>
     * @throws ErrorMsgException
     * @Title: parseChapterList
     */
    public static List<Chapter> parseChapterList(String content) throws ErrorMsgException {
        List<Chapter> chapters = new ArrayList<Chapter>();
        try {
            JSONObject root = new JSONObject(content);
            // getJSONArray throws when "data" is missing or not an array, and the catch below
            // turns that into ErrorMsgException; no status field is checked.
            JSONArray array = root.getJSONArray("data");
            if (null != array) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = array.getJSONObject(i);
                    Chapter chapter = new Chapter();
                    chapter.setId(jo.optString("i"));
                    chapter.setName(jo.optString("n"));
                    chapters.add(chapter);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
        return chapters;
    }

    /**
     * @param content
     * @return ChargeVolumeBean
     * @Title: parseChargeVolume
     */
    public static ChargeVolumeBean parseChargeVolume(String content) {
        if (!TextUtils.isEmpty(content)) {
            // No status check is made here; mapping is left entirely to JsonUtil.fromJson.
            return JsonUtil.fromJson(content, ChargeVolumeBean.class);
        }
        return null;
    }

    /**
     * 解析用户信息
     *
     * @param content
     * @return UserInfo
     * @throws ErrorMsgException
     */
    public static UserInfo parseAccountInfo(String content) throws ErrorMsgException {
        // Null when "error_code" is not "0" or "data" is missing; malformed JSON becomes
        // ErrorMsgException.
        UserInfo userInfo = null;
        try {
            JSONObject root = new JSONObject(content);
            //3,检查成功错误代码
            String errCode = root.optString("error_code");
            if ("0".equals(errCode)) {
                JSONObject dataObj = root.optJSONObject("data");
                if (null != dataObj) {
                    userInfo = new UserInfo();
                    // The VIP flag comes from "data" and the user details from the nested "user".
                    // A missing "user" makes getJSONObject throw, which surfaces as
                    // ErrorMsgException after the VIP flag was set.
                    userInfo.setVip(dataObj.optInt("vipFlag"));
                    JSONObject userObj = dataObj.getJSONObject("user");
                    if (null != userObj) {
                        userInfo.setUid(userObj.optInt("id"));
                        userInfo.setNickName(userObj.optString("nickName"));
                        userInfo.setHead(userObj.optString("logo"));
                        userInfo.setLevel(userObj.optInt("level"));
                        userInfo.setIdSign(userObj.optString("idSign"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
        return userInfo;
    }

    /**
     * 用户信息
     *
     * @param content
     * @return UserInfo
     * @throws ErrorMsgException
     */
    public static UserInfo parseUserProfile(String content) throws ErrorMsgException {
        UserInfo userInfo = null;
        try {
            JSONObject root = new JSONObject(content);
            // Reads the same "code"/"userInfo" layout as parseUserInfo but fills a UserInfo; the
            // avatar comes from "headBg" here and from "logo" in parseAccountInfo.
            String errCode = root.optString("code");
            if ("0".equals(errCode)) {
                JSONObject dataObject = root.optJSONObject("userInfo");
                if (null != dataObject) {
                    userInfo = new UserInfo();
                    userInfo.setUid(dataObject.optInt("id"));
                    userInfo.setUserName(dataObject.optString("name"));
                    userInfo.setPassword(dataObject.optString("password"));
                    userInfo.setNickName(dataObject.optString("nickName"));
                    userInfo.setHead(dataObject.optString("headBg"));
                    userInfo.setLevel(dataObject.optInt("level"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
        return userInfo;
    }

    public static BookInfo parseBookInfo(String content) throws ErrorMsgException {
        BookInfo bookInfo = null;
        try {
            JSONObject root = new JSONObject(content);
            String errCode = root.optString("code");
            if ("0".equals(errCode)) {
                // With code "0" but no "data", getJSONObject throws and the caller gets
                // ErrorMsgException rather than null.
                JSONObject dataObject = root.getJSONObject("data");
                bookInfo = new BookInfo();
                bookInfo.setBookId(dataObject.optString("bookId"));
                bookInfo.setTitle(dataObject.optString("bookName"));
                bookInfo.setBrief(dataObject.optString("brief"));
                bookInfo.setShortBrief(dataObject.optString("shortbrief"));
                bookInfo.setChapterCount(dataObject.optInt("chapterCount"));
                bookInfo.setCover(dataObject.optString("cover"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
        return bookInfo;
    }

    public static int parseAutoBuyFlag(String json) throws ErrorMsgException {
        // 2 is returned both when "error_code" is not "0" and when "autobuy" is missing. For
        // example, {"error_code":"0","autobuy":1} gives 1, while {"error_code":"5"} gives 2.
        int flag = 2;
        try {
            JSONObject root = new JSONObject(json);
            String errCode = root.optString("error_code");
            if ("0".equals(errCode)) {
                flag = root.optInt("autobuy", 2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
        return flag;
    }

    public static boolean checkSuccess(String json) throws ErrorMsgException {
        boolean isSuccess = false;
        try {
            JSONObject root = new JSONObject(json);
            String errCode = root.optString("error_code");
            // Unlike checkErrorCode, a non-zero code returns false instead of throwing; only
            // unparseable JSON throws.
            if ("0".equals(errCode)) {
                isSuccess = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
        return isSuccess;

    }

    /**
     * @param content
     * @return List<MiscInfo>
     * @Title: parseBookSyncList
     */
    public static List<MiscInfo> parseBookSyncList(String content) throws ErrorMsgException {
        // Stays null for invalid JSON, a missing "books" array or an empty one, so callers cannot
        // tell these apart from one another.
        List<MiscInfo> ret = null;
        try {
            JSONObject root = new JSONObject(content);
            if (!"0".equals(root.optString("code"))) {
                // This ErrorMsgException is not a JSONException, so it escapes the catch below and
                // reaches the caller.
                throw new ErrorMsgException("同步失败");

            }
            JSONArray jArray = root.optJSONArray("books");
            if (null != jArray) {
                if (jArray.length() > 0) {
                    ret = new ArrayList<MiscInfo>();
                    // A malformed item throws inside this loop; the catch swallows it and the
                    // items parsed so far are returned.
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jItem = jArray.getJSONObject(i);
                        MiscInfo item = new MiscInfo();

                        item.setBookId(jItem.optString("bid"));
                        item.setVipFlag(jItem.optInt("vipFlag", 0));
                        item.setCopyRightTime(jItem.optString("copyRightTime"));
                        item.setNtime(jItem.optString("ntime"));
                        item.setNewCount(jItem.optInt("newCount"));
                        ret.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;

    }

    /**
     * The whole response is the order object and no status field is checked; null comes back for
     * empty input or invalid JSON.
     */
    public static PaymentOrder parsePayment(String json) {
        PaymentOrder payModel = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                PaymentOrder parsed = new PaymentOrder();
                JSONObject dataObject = new JSONObject(json);
                parsed.setPayment(dataObject.optString("payment"));
                parsed.setSubject(dataObject.optString("subject"));
                parsed.setOrderNo(dataObject.optString("orderNo"));
                // optDouble yields NaN when "price" is missing.
                parsed.setPrice(dataObject.optDouble("price"));
                parsed.setNotifyUrl(dataObject.optString("notifyUrl"));
                parsed.setTimeOut(dataObject.optString("timeOut"));
                parsed.setDescription(dataObject.optString("description"));
                parsed.setSuccRespUrl(dataObject.optString("succRespUrl"));
                parsed.setOrderParam(dataObject.optString("orderParam"));
                // Assigned only after the object parsed, so an exception leaves the result null
                // rather than half-filled.
                payModel = parsed;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return payModel;

    }

    public static PluginInfo parsePluginInfo(String content) throws ErrorMsgException {
        // Logs the full response body at debug level.
        ReaderLogger.logDebugTag("JSONHandle", "parserPlugin: " + content);
        PluginInfo plugin = null;
        try {
            JSONObject root = new JSONObject(content);
            String errCode = root.optString("error_code");
            // A non-zero code and malformed JSON both end in the same ErrorMsgException message,
            // while a "0" code without "data" returns null.
            if ("0".equals(errCode)) {
                JSONObject data = root.optJSONObject("data");
                if (null != data) {
                    plugin = new PluginInfo();
                    plugin.setType(data.optString("type"));
                    plugin.setMd5(data.optString("md5"));
                    plugin.setName(data.optString("name"));
                    plugin.setVcode(data.optInt("vcode"));
                    plugin.setVname(data.optString("vname"));
                    plugin.setSize(data.optLong("size"));
                    plugin.setDurl(data.optString("durl"));
                    plugin.setIconUrl(data.optString("icon"));
                }
            } else {
                throw new ErrorMsgException("获取插件信息失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("获取插件信息失败");
        }
        return plugin;
    }

    public static ExitAlertItem parseExitAlert(String content) throws ErrorMsgException {
        ReaderLogger.logDebugTag("JSONHandle", "parserExitAlert: " + content);
        ExitAlertItem exitAlertItem = null;
        try {
            JSONObject root = new JSONObject(content);
            String errCode = root.optString("error_code");
            if ("0".equals(errCode)) {
                JSONObject data = root.optJSONObject("data");
                if (null != data) {
                    exitAlertItem = new ExitAlertItem();
                    // The stored code is always "0", since this branch runs only for that value.
                    exitAlertItem.setCode(errCode);
                    exitAlertItem.setTitle(data.optString("title"));
                    exitAlertItem.setContent(data.optString("content"));
                    exitAlertItem.setContentUrl(data.optString("contentUrl"));
                    exitAlertItem.setOkTxt(data.optString("okTxt"));
                    // The "okUrl" value is stored through setRurl.
                    exitAlertItem.setRurl(data.optString("okUrl"));
                    exitAlertItem.setType(data.optString("type"));
                }
            } else {
                throw new ErrorMsgException("获取信息失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("获取信息失败");
        }
        return exitAlertItem;
    }

    public static ChapterAdInfo parseChapterAd(String content) throws ErrorMsgException {
        try {
            JSONObject root = new JSONObject(content);
            String errCode = root.optString("code");
            if ("0".equals(errCode)) {
                ChapterAdInfo adInfo = new ChapterAdInfo();
                String action = root.optString("action");
                adInfo.setAction(action);
                JSONArray array = root.optJSONArray("chapters");
                // Chapter ids are collected only when "action" is "2"; for any other action,
                // setChapters is never called.
                if (array != null && !TextUtils.isEmpty(action) && action.equals("2")) {
                    List<String> chapters = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        // Each element is an array (or a string holding one); getString gives its
                        // JSON text, which is parsed again, and element 0 is taken as the id. For
                        // example, ["123","x"] gives "123", and an empty inner array gives "".
                        String str = array.getString(i);
                        JSONArray chapterChrs = new JSONArray(str);
                        String id = chapterChrs.optString(0);
                        chapters.add(id);
                    }
                    adInfo.setChapters(chapters);
                }
                return adInfo;
            } else {
                throw new ErrorMsgException("获取信息失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("获取信息失败");
        }
    }

    public static SignInData parseSignIn(String content) {
        // Returns the nested data only when the wrapper's error_code is "0"; otherwise null.
        BaseSignInData signInData = JsonUtil.fromJson(content, BaseSignInData.class);
        if (signInData != null && signInData.getError_code().equals("0")) {
            return signInData.getData();
        } else {
            return null;
        }
    }

    public static NovicePackInfo parseNovicePack(String content) {
        NovicePackInfo novicePackInfo = null;
        // Null for empty input, invalid JSON, a non-zero "code" or a missing "data"; JSONException
        // is swallowed here.
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject root = new JSONObject(content);
                if (null != root) {
                    String errCode = root.optString("code");
                    if ("0".equals(errCode)) {
                        JSONObject data = root.optJSONObject("data");
                        if (null != data) {
                            novicePackInfo = new NovicePackInfo();
                            // The keys are renamed: giftId maps to giftid, giftDesc to content and
                            // popMsg to msg.
                            novicePackInfo.setGiftid(data.optString("giftId"));
                            novicePackInfo.setContent(data.optString("giftDesc"));
                            novicePackInfo.setMsg(data.optString("popMsg"));
                            novicePackInfo.setGiftType(data.optString("giftType"));
                            novicePackInfo.setNextGiftTime(data.optLong("nextGiftTime"));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return novicePackInfo;
    }

    /**
     * 解析赠送签到礼券响应信息
     *
     * @param content
     * @return
     */
    public static AwardRegistGiftData parseAwardGift(String content) {
        // No status check is made; the caller gets whatever JsonUtil.fromJson produces.
        return JsonUtil.fromJson(content, AwardRegistGiftData.class);
    }


    public static List<RankBookInfo> parseRankingBooks(String content) {
        RankingBean rankingBean = JsonUtil.fromJson(content, RankingBean.class);
        // The ranking list is returned only when the "code" is "0"; otherwise null.
        if (rankingBean != null && rankingBean.getCode().equals("0")) {
            return rankingBean.getData();
        }

        return null;
    }
}
