/*
 * Builds the request and page URLs used by the reader app through static methods that work from
 * root URLs inherited from CommUrlManager, such as mZwscCreadRootUrl and mCDNRootUrl. Most methods
 * join a root, a path and caller values, then pass the result through
 * CommonParams.appendCommonParams, CommonParams.appendWebParams or getFullWebUrl; a few return the
 * bare string. Requests that keep their parameters apart use CommonParams.buildRequestParams and
 * return its Pair. The is...Url helpers classify a URL by substring, and getDeviceInfo collects
 * account and CommonParams values into a DeviceInfo.
 */
package com.ixneren.readerapi.network;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.util.encrypt.DeviceInfo;
import com.ixneren.readerapi.account.AccountManager;
import com.cysanor.common.network.CommUrlManager;
import com.cysanor.common.network.CommonParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class UrlManager extends CommUrlManager {

    private static final String USER_SCORE_TYPE_SHARE = "6";//分享书籍
    private static final String USER_SCORE_TYPE_SHELF = "7";//加入书架

    /**
     * Collects the host of each of four root URLs, plus one fixed host in the test environment, so
     * the result has four or five entries.
     */
    public static String[] getResolveDomains() {
        List<String> resolveDomains = new ArrayList<String>();
        resolveDomains.add(Uri.parse(mApiRootUrl).getHost());
        resolveDomains.add(Uri.parse(mZwscCreadRootUrl).getHost());
        resolveDomains.add(Uri.parse(mResRootUrl).getHost());
        resolveDomains.add(Uri.parse(mZLogRootUrl).getHost());
        if (CommonParams.isTestEnvironment()) {
            resolveDomains.add("imgstest.books.example");
        }
        // Copies the list into an array of exactly its size before it is cleared.
        String[] result = new String[resolveDomains.size()];
        resolveDomains.toArray(result);
        resolveDomains.clear();
        return result;
    }

    /**
     * Every image path is placed under the same CDN folder, whatever the caller passes.
     */
    public static String getImg(String imageUrl) {
         return mCDNRootUrl + "/211/images/" + imageUrl;
    }

    /**
     * A null or empty cover name falls back to "<bookId>.jpg"; for example, book "55" with no
     * cover gives .../211/images/55.jpg.
     */
    public static String getBookCoverImg(String bookCoverImg, String bookId) {
        if(bookCoverImg == null || bookCoverImg.length() == 0){
            return getImg(bookId + ".jpg");
        } else {
            return getImg(bookCoverImg);
        }
    }

    public static String getFastRegister() {
        String url = mZwscCreadRootUrl + "/interface/register?";
        url += "pckName=" + GlobalApp.getInstance().getPackageName();
        return CommonParams.appendCommonParams(url);
    }

    /**
     * Paging is added only when exactly two numbers are passed, as start and then count; any other
     * count of varargs sends the request without paging.
     */
    public static String getVolumeUrl(String bookId, String bookTitleKey, Integer... pageParams) {
        StringBuffer urlBuffer = new StringBuffer(CommonParams.appendCommonParams(mZwscCreadRootUrl + "/interface/chapterList"));
        urlBuffer.append("&type=").append("2");
        urlBuffer.append("&bid=").append(bookId);
        urlBuffer.append("&ntime=").append(bookTitleKey);
        if (pageParams != null && pageParams.length == 2) {
            urlBuffer.append("&start=").append(pageParams[0]).append("&count=").append(pageParams[1]);
        }
        return urlBuffer.toString();
    }

    /**
     * Paging is skipped when start or count is negative. The extra query text is appended to the
     * first element of the built pair, and the second element is returned as built.
     */
    public static Pair<String, String> getChargeVolumeListUrl(String bookId,
                                                              int start, int count) {
        Pair<String, String> fullParams = CommonParams.buildRequestParams(mZwscCreadRootUrl + "/interface/payedChatper", null);
        StringBuilder sb = new StringBuilder();
        sb.append("&type=").append("2");
        sb.append("&bid=" + bookId);
        if (start >= 0 && count >= 0) {
            sb.append("&start=").append(start).append("&count=").append(count);
        }
        return new Pair<String, String>(fullParams.first + sb.toString(), fullParams.second);
    }


    public static Pair<String, String> getChapterContentUrl(String bookId, String chapterId) {
        return CommonParams.buildRequestParams(mZwscCreadRootUrl + "/interface/content", "bid=" + bookId + "&id=" + chapterId);
    }

    /**
     * Joins the ids with commas and then drops the trailing comma: bookId "9" with ids {"12","13"}
     * gives "bid=9&ids=12,13". With an empty array the last character is "=", so the string stays
     * "bid=9&ids=".
     */
    public static Pair<String, String> getChapterContentUrl(String bookId, String[] chapterId) {
        StringBuilder paramsBuilder = new StringBuilder();
        paramsBuilder.append("bid=" + bookId);
        paramsBuilder.append("&ids=");
        for (String cid : chapterId) {
            paramsBuilder.append(cid);
            paramsBuilder.append(",");
        }
        if (paramsBuilder.charAt(paramsBuilder.length() - 1) == ',') {
            paramsBuilder.deleteCharAt(paramsBuilder.length() - 1);
        }

        return CommonParams.buildRequestParams(mZwscCreadRootUrl + "/interface/content", paramsBuilder.toString());
    }

    /**
     * （用户分享一本书） 获取请求URL
     * @param bookId 书籍Id
     */
    public static String getAddUserScoreByShareBookUrl(String bookId) {
        // The type value comes from USER_SCORE_TYPE_SHARE and is appended after the common
        // parameters.
        return CommonParams.appendCommonParams(mZwscCreadRootUrl + "/rest/user/score") + "&type=" + USER_SCORE_TYPE_SHARE + "&bookid=" + bookId;
    }

    /**
     * （用户将一本书加入书架） 获取用户添加书籍积分请求URL
     * type为加入书架—7
     * @param bookId 书籍id
     */
    public static String getAddUserScoreByFavBookUrl(String bookId) {
        // Uses the same score endpoint as the share variant, differing only by type
        // USER_SCORE_TYPE_SHELF.
        return CommonParams.appendCommonParams(mZwscCreadRootUrl + "/rest/user/score") + "&type=" + USER_SCORE_TYPE_SHELF + "&bookid=" + bookId;
    }

    public static String getBookHasPayed(String bookId) {
        return CommonParams.appendCommonParams(mZwscCreadRootUrl + "/interface/addbookstore") + "&bookid=" + bookId;
    }

    /**
     * 获取书评列表url
     */
    public static String getBookCommentUrl(String bookId) {
        return CommonParams.appendCommonParams(mZwscCreadRootUrl + "/review/reviewIndex?pageType=jxpl") + "&bookid=" + bookId;
    }

    /**
     * 获取书籍评论页面的url
     */
    public static String getBookToSendCommentUrl(String bookId) {
        return CommonParams.appendCommonParams(mZwscCreadRootUrl + "/review/toReview") + "&bookid=" + bookId;
    }

    /**
     * 获取回复权限URL
     */
    public static String getReplyPermitUrl(String bookId) {
        // The book id is placed inside the URL before the common parameters are added, unlike the
        // neighbouring review URLs.
        return CommonParams.appendCommonParams(mZwscCreadRootUrl + "/bookReview!bookReviewPerm.xhtml?bookId=" + bookId);
    }

    // ====================用户增长模块============================
    public static String getReportUserShareBookUrl(String bookId) {
        // This and the next three report URLs use a fixed report host instead of a root URL from
        // the parent class.
        return CommonParams.appendCommonParams("http://report.books.example/report/yuelidata?type=2&bookId=" + bookId);
    }

    public static String getReportUserReadOverOneBookUrl(String bookId) {
        return CommonParams.appendCommonParams("http://report.books.example/report/yuelidata?type=1&bookId=" + bookId);
    }

    /**
     * The start and end times are inserted as given, so their format is set by the caller.
     */
    public static String getReadReportReadTimeUrl(String bookId, String startTime, String endTime) {
        return CommonParams.appendCommonParams("http://report.books.example/report/yuelihour?start_time=" + startTime +
                "&end_time=" + endTime + "&bookId=" + bookId);
    }

    public static String getUserYueliUrl() {
        return CommonParams.appendCommonParams("http://report.books.example/report/yuelicount");
    }
    // ====================用户增长模块============================

    // ========================== 笔记 ===============================

    /**
     * 创建笔记URL
     */
    public static String getCreateNewNote(String bookId) {
        return CommonParams.appendCommonParams(mZwscCreadRootUrl + "/notes!createNote.xhtml?bookId=" + bookId);
    }

    /**
     * 更新笔记URL
     */
    public static String getUpdateNote(String noteId) {
        return CommonParams.appendCommonParams(mZwscCreadRootUrl + "/notes!updateNote.xhtml?noteid=" + noteId);
    }

    /**
     * 删除笔记URL
     */
    public static String getDeleteNote(String noteId) {
        return CommonParams.appendCommonParams(mZwscCreadRootUrl + "/notes!deleteNote.xhtml?noteid=" + noteId);
    }

    /**
     * 获取制定书籍笔记列表URL
     */
    public static String getUrlForNotesByBookId(String bookId) {
        return CommonParams.appendCommonParams(mZwscCreadRootUrl + "/notes!getNoteById.xhtml?bookId=" + bookId);
    }

    public static String getReportUserShareNoteUrl(String bookId) {
        // Uses the main root URL, whereas the other report URLs in this class use the fixed report
        // host.
        return CommonParams.appendCommonParams(mZwscCreadRootUrl + "/report/yuelidata?type=3&bookId=" + bookId);
    }

    /**
     * 上传头像
     */
    public static String getUploadUserHeadPicUrl() {
        return CommonParams.appendCommonParams(mZwscCreadRootUrl + "/interface/uploadUserImg");
    }
    // ========================== 笔记 =============================== end

    //支付相关
    public static String getBookPayUrl(String bookId) {
        return CommonParams.appendCommonParams(mZwscCreadRootUrl + "/bookv3/buy/yhbuy?bookid=" + bookId);
    }

    public static String getUserInfoUrl() {
        return CommonParams.appendCommonParams(mZwscCreadRootUrl + "/interface/getUserInfo");
    }

    public static String getUserByTokenUrl(String token) {
        // Returned without common parameters, so only the token travels in the query.
        return mZwscCreadRootUrl + "/interface/getUserByToken?token=" + token;
    }

    public static String getAppFeedsUrl() {
        // The ad type is fixed in the path string.
        return CommonParams.appendCommonParams(mZwscCreadRootUrl + "/bookv3/advert?adtype=1");
    }

    public static String getShareBookTargetUrl(String bookId) {
        return CommonParams.appendCommonParams(mZwscCreadRootUrl + "/activity/chapterdetail?bookId=" + bookId);
    }

    public static String getSearchUrl() {
        return CommonParams.appendCommonParams(getZwscCreadRootUrl() + "/bookmall/search");
    }

    public static boolean isSearchIndexUrl(String url) {
        // Matches any URL that contains the search path, result pages included.
        return !TextUtils.isEmpty(url) && url.contains("/bookmall/search");
    }

    public static boolean isSearchResultUrl(String url) {
        // A search URL counts as a result page when the text "key" appears anywhere in it.
        return !TextUtils.isEmpty(url) && url.contains("key") && url.contains("/bookmall/search");
    }

    public static String getBookInfoUrl(String bookId) {
        return CommonParams.appendCommonParams(mZwscCreadRootUrl + "/interface/getBookInfo?bookId=" + bookId);
    }

    public static String getShortVipIndexUrl() {
        // Returned bare, without any appended parameters.
        return mZwscCreadRootUrl + "/vip/index";
    }

    /**
     * get auto buy
     */
    public static String getAutobuyOptUrl(boolean isAutoBuy, String bookId, boolean isAutoAdd) {
        // opt is 0 when isAutoBuy is true and 1 otherwise. autobuy is added only in the second
        // case, as 0 when isAutoAdd is true and 1 when it is false; for example, (false, "8",
        // true) ends with "&bookid=8&opt=1&autobuy=0".
        String Url = mZwscCreadRootUrl + "/interface/AutoBuyByClient";
        String tartgetUrl = CommonParams.appendCommonParams(Url) + "&bookid=" + bookId;
        if (isAutoBuy) {
            tartgetUrl += "&opt=" + "0";
        } else {
            tartgetUrl += "&opt=" + "1";
        }
        if (!isAutoBuy) {
            if (isAutoAdd) {
                tartgetUrl += "&autobuy=" + "0"; //不自动购买
            } else {
                tartgetUrl += "&autobuy=" + "1"; //自动购买
            }
        }
        return tartgetUrl;
    }
    /**
     * The type, phId and share values are fixed strings, and the whole query is finished by
     * getFullWebUrl.
     */
    public static String getRecommendBooksUrl(String bookId){
        String targetUrl=mZwscCreadRootUrl+"/interface/readAfter?";
        targetUrl+="bookId="+bookId;
        targetUrl+="&type="+ "10";
        targetUrl+="&phId="+"147";
        targetUrl+="&share="+"1";
        targetUrl=getFullWebUrl(targetUrl);
        return targetUrl;
    }
    public static String getDashangUrl(String bookId) {
        return CommonParams.appendCommonParams(mZwscCreadRootUrl + "/bookv3/dyf/ds?bookid=" + bookId);
    }

    public static String getAccountCenterUrl() {
        // The trailing "?" is left in place for getFullWebUrl to extend.
        String tarUrl = mZwscCreadRootUrl + "/user/index?";
        return getFullWebUrl(tarUrl);
    }

    public static boolean isAccountCentUrl(String url) {
        return url != null && url.contains("/user/index");
    }

    public static String getAccountInfoUrl() {
        String targetUrl = mZwscCreadRootUrl + "/user/info";
        return getFullWebUrl(targetUrl);
    }

    public static boolean isAccountInfoUrl(String url) {
        return url != null && url.contains("/user/info");
    }

    public static String getLimitFreeUrl() {
        String targetUrl = getZwscCreadRootUrl() + "/bookmall/free";
        return getFullWebUrl(targetUrl);
    }

    public static boolean isLimitFreeUrl(String url) {
        return url != null && url.contains("/bookmall/free");
    }

    public static String getClassifyUrl() {
        String targetUrl = mZwscCreadRootUrl + "/bookmall/category";
        return getFullWebUrl(targetUrl);
    }

    public static boolean isClassifyUrl(String url) {
        return url != null && url.contains("/bookmall/category");
    }

    public static String getRankingUrl() {
        String targetUrl = mZwscCreadRootUrl + "/bookmall/ranking";
        return getFullWebUrl(targetUrl);
    }

    public static boolean isRankingUrl(String url) {
        return url != null && url.contains("/bookmall/ranking");
    }

    public static String getMonthlyUrl() {
        // Has no matching is...Url check, unlike the other mall pages.
        String targetUrl = mZwscCreadRootUrl + "/book!by.xhtml";
        return getFullWebUrl(targetUrl);
    }

    public static String getBookStoreIndexUrl() {
        String targetUrl = mZwscCreadRootUrl + "/bookmall/index";
        return getFullWebUrl(targetUrl);
    }

    public static boolean isBookStoreIndexUrl(String url) {
        return url != null && url.contains("/bookmall/index");
    }


    public static String getAboutUs(){
        String targetUrl=mZwscCreadRootUrl+"/interface/about";
        return CommonParams.appendCommonParams(targetUrl);
    }

    public static String getFeedBack(){
        return CommonParams.appendCommonParams(mZwscCreadRootUrl + "/bookv3/feedback?");
    }

    /**
     * Only the version name and app name are added, and no common parameters are appended.
     */
    public static String getClientDataUrl() {
        String targetUrl = mZwscCreadRootUrl +"/validate!validateData.xhtml?v="
                + CommonParams.getParam(CommonParams.ParamType.VERSION_NAME)+"&n="
                + CommonParams.getUrlParam(CommonParams.ParamType.APP_NAME);
        return targetUrl;
    }

    /**
     * Some fields come from getParam and others from getUrlParam. The platform is fixed to
     * "android" and the OS code is the SDK level as text. The only difference in the test variant
     * is a "test" prefix on the IMEI.
     */
    private static DeviceInfo getDeviceInfo(boolean isTestVip) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setUid(AccountManager.getInstance().getUserId() + "");
        deviceInfo.setCnId(CommonParams.getParam(CommonParams.ParamType.CNID));
        deviceInfo.setAppname(CommonParams.getParam(CommonParams.ParamType.APP_NAME));
        deviceInfo.setBrand(CommonParams.getUrlParam(CommonParams.ParamType.BRAND));
        deviceInfo.setPlatform("android");
        deviceInfo.setMac(CommonParams.getUrlParam(CommonParams.ParamType.MAC));
        deviceInfo.setCnName(CommonParams.getUrlParam(CommonParams.ParamType.UMENG));
        deviceInfo.setVerCode(CommonParams.getParam(CommonParams.ParamType.VERSION));
        deviceInfo.setOscode(android.os.Build.VERSION.SDK_INT + "");
        deviceInfo.setVersion(CommonParams.getParam(CommonParams.ParamType.VERSION_NAME));
        deviceInfo.setModel(CommonParams.getUrlParam(CommonParams.ParamType.MODEL));
        deviceInfo.setPkgName(CommonParams.getParam(CommonParams.ParamType.PACKAGE_NAME));
        if (isTestVip) {
            deviceInfo.setImei("test" + CommonParams.getParam(CommonParams.ParamType.IMEI));
        } else {
            deviceInfo.setImei(CommonParams.getParam(CommonParams.ParamType.IMEI));
        }
        deviceInfo.setImsi(CommonParams.getParam(CommonParams.ParamType.IMSI));
        return deviceInfo;
    }

    public static DeviceInfo getDeviceInfo() {
        return getDeviceInfo(false);
    }

    public static DeviceInfo getTestDeviceInfo() {
        return getDeviceInfo(true);
    }

    public static String getSendComment(String content, String feedbackId){
        return CommonParams.appendCommonParams(mZwscCreadRootUrl + "/user!feedbackdetailto.xhtml?msg="+ content +"&feedbackId="+feedbackId);
    }

    public static String getSyncBooksUrl() {
        String targetUrl = mZwscCreadRootUrl + "/interface/checkBookState";
        return CommonParams.appendCommonParams(targetUrl);
    }

    /**
     * 添加client type参数
     */
    public static String getPluginInfoUrl(String clientType) {
        // The two ABI strings are URL-encoded with UTF-8; if that encoding throws, the raw values
        // are used instead.
        String CPU_ABI = Build.CPU_ABI;
        String CPU_ABI2 = Build.CPU_ABI2;
        try {
            CPU_ABI = URLEncoder.encode(CPU_ABI, "UTF-8");
            CPU_ABI2 = URLEncoder.encode(CPU_ABI2, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String targetUrl = mZwscCreadRootUrl + "/interface/getPlugins?ptype=" + clientType + "&abi=" + CPU_ABI + "&abi2=" + CPU_ABI2;
        return CommonParams.appendCommonParams(targetUrl);
    }

    public static String getExitAlertUrl() {
        String targetUrl = mZwscCreadRootUrl + "/interface/getExitRemind";
        return CommonParams.appendCommonParams(targetUrl);
    }

    /**
     * 根据广告已经定义好的位置返回广告请求URl
     */
    public static String getGeneralizeUrl(int[] position) {
        // For positions {3, 8} this builds "3,8". The length check leaves an empty array as an
        // empty string, and a single entry such as "5," still loses its comma.
        StringBuilder ids = new StringBuilder();
        for(int i = 0; i < position.length; i++) {
            ids.append(position[i]).append(",");
        }
        if(ids.length() > 1 && ids.charAt(ids.length()-1)==',') {
            ids.deleteCharAt(ids.length()-1);
        }
        String targetUrl = mZwscCreadRootUrl + "/interface/getAdInfo?position=" + ids.toString();
        // Finished with the web-parameter appender rather than the common one.
        return CommonParams.appendWebParams(targetUrl);
    }

    public static String getReadNeedShowAdUrl(String bid) {
        String targetUrl = mZwscCreadRootUrl + "/interface/getReadNeedShowAd?bid=" + bid;
        return CommonParams.appendCommonParams(targetUrl);
    }

    public static String getNovicePackUrl() {
        String targetUrl = mZwscCreadRootUrl + "/interface/getRegistGift";
        return CommonParams.appendCommonParams(targetUrl);
    }

    public static String receiveNovicePackUrl(int id) {
        String targetUrl = mZwscCreadRootUrl+ "/interface/awardRegistGift?giftId=" + id;
        return CommonParams.appendCommonParams(targetUrl);
    }

    public static String getShortRechargeUrl() {
        // Returned bare; the common parameters are not appended.
        String targetUrl = mZwscCreadRootUrl+ "/interface/pay";
        return targetUrl;
    }

    public static String getExtensionUrl(String id) {
        String targetUrl = mZwscCreadRootUrl+ "/interface/getExtendInfo?id=" + id;
        return CommonParams.appendCommonParams(targetUrl);
    }

    public static String getMiguBookDetailUrl(String bookid) {
        String targetUrl = mZwscCreadRootUrl+ "/book/bookDetailMigu?bookid=" + bookid;
        return CommonParams.appendCommonParams(targetUrl);
    }

    public static String getShortTaskIndexUrl() {
        // Also returned without appended parameters.
        String targetUrl = mZwscCreadRootUrl+ "/user/readtask";
        return targetUrl;
    }

    public static String getFeedBackImageAndTextUrl(String phone, String QQ) {
        // The QQ and phone values are placed into the query as passed.
        String targetUrl = mZwscCreadRootUrl+ "/interface/feedBackImgs" + "?QQ=" + QQ + "&tel=" + phone;
        return CommonParams.appendWebParams(targetUrl);
    }

    public static String getUserHelpUrl() {
        String targetUrl = mZwscCreadRootUrl + "/user/helpCenter";
        return CommonParams.appendWebParams(targetUrl);
    }

    public static String getMyFeedback() {
        String targetUrl = mZwscCreadRootUrl + "/user/myFeedback";
        return CommonParams.appendWebParams(targetUrl);
    }

    public static String getSignInUrl() {
        String targetUrl = mZwscCreadRootUrl + "/usersign/signclendar";
        return CommonParams.appendCommonParams(targetUrl);
    }

    public static String getRuleUrl() {
        String targetUrl = mZwscCreadRootUrl + "/activity/signInRule";
        return CommonParams.appendWebParams(targetUrl);
    }

    public static String getSignInResultUrl(String date, int couponId) {
        // couponId 1 ignores the date, 2 and 3 add it to different endpoints, and any other value
        // returns null, so callers must handle a null result.
        if (couponId == 1) {
            String targetUrl = mZwscCreadRootUrl + "/usersign/signedcashcoupon";
            return CommonParams.appendCommonParams(targetUrl);
        } else if (couponId == 2) {
            String targetUrl = mZwscCreadRootUrl + "/usersign/vipsignedcashcoupon?date=" + date;
            return CommonParams.appendCommonParams(targetUrl);
        } else if (couponId == 3) {
            String targetUrl = mZwscCreadRootUrl + "/usersign/rechargesignedcashcoupon?date=" + date;
            return CommonParams.appendCommonParams(targetUrl);
        } else {
            return null;
        }
    }

    public static String getReservationUrl(int couponId) {
        String targetUrl = mZwscCreadRootUrl + "/usersign/ordercashcoupon?cashCouponId=" + couponId;
        return CommonParams.appendCommonParams(targetUrl);
    }

    public static String getWxChargeRetroactiveUrl(int amount, String date) {
        String targetUrl = mZwscCreadRootUrl + "/wx/orderSdk?quickPayType=1&fee=" + amount;
        targetUrl = CommonParams.appendCommonParams(targetUrl);
        // responseUrl is appended after the common parameters, so it is always the last item in
        // the query.
        targetUrl += "&responseUrl=/usersign/rechargesignedcashcoupon?date=" + date;
        return targetUrl;
    }

    public static String getVipChargeRetroactiveUrl(String date, String rechargeWay, String isVip) {
        // Finished with appendWebParams, unlike the other retroactive-sign URLs.
        String targetUrl = mZwscCreadRootUrl + "/vip/index?type=5&signDate=" + date + "&cpp=" + rechargeWay + "&signType=" + isVip;
        targetUrl = CommonParams.appendWebParams(targetUrl);
        return targetUrl;
    }

    public static String getIsVipRetroactiveUrl(String date) {
        String targetUrl = mZwscCreadRootUrl + "/usersign/isvipsign?date=" + date;
        targetUrl = CommonParams.appendCommonParams(targetUrl);
        return targetUrl;
    }

    public static String getSettingSignInRemindUrl(Integer itemId) {
        String targetUrl = mZwscCreadRootUrl + "/interface/signInPush";
        targetUrl = CommonParams.appendCommonParams(targetUrl);
        // A null itemId sends the request without a signInPushType value.
        if (itemId != null) {
            targetUrl += "&signInPushType=" + itemId;
        }
        return targetUrl;
    }

    public static boolean isSignInUrl(String url) {
        // Matches only by the fixed prefix, so the check is on the start of the URL and not on its
        // host.
        return !TextUtils.isEmpty(url) && url.startsWith("http://540_sign_in");
    }

    public static String getRegistGiftUrl() {
        String targetUrl = mZwscCreadRootUrl + "/interface/getRegistGift550";
        return CommonParams.appendCommonParams(targetUrl);
    }

    public static String getAwardRegistGiftUrl(String id) {
        String targetUrl = mZwscCreadRootUrl + "/interface/awardRegistGift550?giftId=" + id;
        return CommonParams.appendCommonParams(targetUrl);
    }

    public static String getLocalBookRecommend() {
        String targetUrl = mZwscCreadRootUrl + "/interface/localReadAfter";
        targetUrl = getFullWebUrl(targetUrl);
        return targetUrl;
    }

    public static String getDumpBookDetailsUrl(String bookId) {
        String targetUrl = mZwscCreadRootUrl + "/book/bookDetail?bookid=" + bookId;
        return getFullWebUrl(targetUrl);
    }

    public static boolean isBindPhoneUrl(String url) {
        return !TextUtils.isEmpty(url) && url.contains("login/main/toCheckValidNum");
    }
    public static boolean isBindUrl(String url) {
        return !TextUtils.isEmpty(url) && url.contains("user/toBind");
    }
    public static String getRankInfoUrl(String rankCode) {
        String targetUrl = mZwscCreadRootUrl + "/interface/queryRankList?rankCode=" + rankCode;
        return CommonParams.appendCommonParams(targetUrl);
    }

    public static String getWebWxChargeUrl(String date, int amount) {
        // The response path and date are placed before the web parameters are appended, the
        // reverse of the order in getWxChargeRetroactiveUrl.
        String targetUrl = mZwscCreadRootUrl + "/interface/payweixinTransitional?fee=" + amount + "&responseUrl=/usersign/rechargesignedcashcoupon?date=" + date;
        targetUrl = CommonParams.appendWebParams(targetUrl);
        return targetUrl;
    }
}
