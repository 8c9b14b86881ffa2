/*
 * Turns a request body into form parameters, posts them and parses the JSON reply into a
 * ResponseBean whose data is built as responseType. request converts the body with Gson and
 * JsonUtil, then calls requestAndParse, which returns null for an empty reply and a bean in every
 * other case.
 */
package com.ixneren.readerapi.network;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.cysanor.common.network.HttpUtil;
import com.cysanor.common.network.NetErrorException;
import com.cysanor.common.utils.JsonUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @decratio 网络请求
 */
public class NetworkRequester {
    private static final String logTag = NetworkRequester.class.getSimpleName();

    public static ResponseBean requestAndParse(String url, Map<String, String> reqMap, boolean withToken, boolean withGzip, Class<?> responseType) {
        ResponseBean response = null;
        String strJson = null;
        try {
            strJson = HttpUtil.postForm(url, reqMap, withToken, withGzip);
            NetLogger.logMessage(logTag, " 返回参数 strJson = " + strJson + " url = "+url);
            // A null or empty reply returns null, and runRequest then substitutes an empty bean.
            if (TextUtils.isEmpty(strJson)) return null;
            // Created before parsing, so a JSONException returns this empty bean.
            response = new ResponseBean();
            JSONObject json = new JSONObject(strJson);
            if (json == null) return response;
            // Only code "0" fills the bean. Any other code leaves code, msg and data unset, so
            // handleResult reports a failure with a null code. Data also stays null when "data" is
            // absent or is not an object.
            if ("0".equals(json.optString("code"))) {
                response.setCode(json.optString("code"));
                response.setMsg(json.optString("msg"));
                JSONObject jsonData = json.optJSONObject("data");
                if (jsonData != null) {
                    response.setData(JsonUtil.fromJson(jsonData.toString(), responseType));
                }
            }
        } catch (NetErrorException e) {
            NetLogger.logMessage(logTag, " 网络异常 ");
            e.printStackTrace();
            // A network error gives code "1", which handleResult treats as a failure.
            response = new ResponseBean("1","网络请求异常");
        }catch (JSONException e){
            e.printStackTrace();
        }
        return response;
    }

    /**
     * 网络请求响应
     */
    public static ResponseBean request(String url, Object req, Class<?> responseType) {
        Map<String, String> reqMap = null;
        if(req!=null){
            reqMap = toParamMap(req);
        }
        // Every request goes through here with withToken=false and withGzip=true. A null body
        // posts a null map.
        return requestAndParse(url, reqMap, false, true, responseType);
    }

    private static Map<String, String> toParamMap(Object req) {
        Gson gson = new Gson();
        String reqJson = gson.toJson(req);
        NetLogger.logMessage(logTag, " 请求参数 reqJson = " + reqJson);
        return JsonUtil.jsonToMap(reqJson);
    }

}
