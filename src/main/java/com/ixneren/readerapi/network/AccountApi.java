/*
 * Wraps the account calls in the same way: build the URL through UrlManager, fetch it with a
 * blocking HttpUtil.get, and hand the JSON text to the matching JsonParser method, whose result is
 * returned unchanged. Only loginWithCode catches network failure. Every other method lets
 * IOException reach the caller alongside its parser exception type.
 */
package com.ixneren.readerapi.network;

import com.ixneren.readerapi.beans.AwardRegistGiftData;
import com.ixneren.readerapi.beans.ExitAlertItem;
import com.ixneren.readerapi.beans.NovicePackInfo;
import com.ixneren.readerapi.beans.UserInfo;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.network.HttpUtil;
import com.cysanor.common.network.NetErrorException;

import java.io.IOException;

/**
 * 账号相关接口：个人信息、授权码登录、新手礼包及领取、退出提示。每个调用同步请求，需在子线程中执行。
 */
public class AccountApi {

    /**
     * 拉取当前账号的个人信息，服务器未给出时为null
     */
    public static UserInfo fetchAccount() throws IOException, ErrorMsgException {
        String json = HttpUtil.get(UrlManager.getUserInfoUrl());
        return JsonParser.parseAccountInfo(json);
    }

    /**
     * 以授权code换取账号（用户名、密码、id），code无效时为null
     */
    public static UserInfo loginWithCode(String code) throws ErrorMsgException {
        // The IOException becomes an ErrorMsgException carrying a user-facing message, so callers
        // of this method handle one exception type instead of two.
        try {
            String json = HttpUtil.get(UrlManager.getUserByTokenUrl(code));
            return JsonParser.parseUserProfile(json);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorMsgException("网络错误、稍后重试");
        }
    }

    /**
     * Declares NetErrorException rather than ErrorMsgException, so callers need a different catch
     * here and in awardRegistGift than for the other calls.
     */
    public static NovicePackInfo getNovicePackInfo() throws IOException, NetErrorException {
        String json = HttpUtil.get(UrlManager.getRegistGiftUrl());
        return JsonParser.parseNovicePack(json);
    }

    /**
     * presentId is passed straight into the URL builder; it is not checked here for null or empty.
     */
    public static AwardRegistGiftData awardRegistGift(String presentId) throws IOException, NetErrorException {
        String json = HttpUtil.get(UrlManager.getAwardRegistGiftUrl(presentId));
        return JsonParser.parseAwardGift(json);
    }

    public static ExitAlertItem fetchExitAlert() throws IOException, ErrorMsgException {
        String json = HttpUtil.get(UrlManager.getExitAlertUrl());
        return JsonParser.parseExitAlert(json);
    }
}
