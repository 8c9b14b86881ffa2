/*
 * Builds the app's server URLs. Root addresses are read once, when the class is initialized, and
 * each getter joins a root with a fixed path, then passes it to CommonParams for the query. The
 * parameters are appended again on every call, so each result reflects the account state at that
 * moment.
 */
package com.cysanor.common.network;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 服务器根地址及公共接口地址。根地址来自随代码发布的配置文件 servers.properties
 * (root.api, root.zwsccread, root.res, root.zlog, root.cdn)。
 * 接口：版本信息 /interface/getVersionInfo，强制升级版本信息 /interface/getForceVersionInfo，
 * 同步配置 /interface/getSyncConfig（均在 api 根地址下），升级包 /apk/update.apk（res 根地址下），
 * 都带公共参数（见 CommonParams）。
 */
public class CommUrlManager {

    /**
     * Must stay declared above the root fields: static initializers run in textual order, so
     * moving it below them would make them read a null SETTINGS.
     */
    public static final Properties SETTINGS = loadSettings();

    protected static String mApiRootUrl = SETTINGS.getProperty("root.api");
    protected static String mZwscCreadRootUrl = SETTINGS.getProperty("root.zwsccread");
    protected static String mResRootUrl = SETTINGS.getProperty("root.res");
    protected static String mZLogRootUrl = SETTINGS.getProperty("root.zlog");
    protected static String mCDNRootUrl = SETTINGS.getProperty("root.cdn");

    private static Properties loadSettings() {
        Properties props = new Properties();
        // A missing resource yields an empty Properties, which leaves every root null instead of
        // failing.
        InputStream in = CommUrlManager.class.getClassLoader().getResourceAsStream("servers.properties");
        try {
            if (in != null) {
                props.load(in);
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return props;
    }

    public static String getZwscCreadRootUrl() {
        return mZwscCreadRootUrl;
    }

    /**
     * 网页地址：加上网页公共参数
     */
    public static String getFullWebUrl(String url) {
        // No root is prefixed here; the caller passes a complete address.
        return CommonParams.appendWebParams(url);
    }

    public static String getVersionInfoUrl() {
        return CommonParams.appendCommonParams(mApiRootUrl + "/interface/getVersionInfo");
    }

    public static String getForceVersionInfoUrl() {
        return CommonParams.appendCommonParams(mApiRootUrl + "/interface/getForceVersionInfo");
    }

    public static String getSyncConfigUrl() {
        return CommonParams.appendCommonParams(mApiRootUrl + "/interface/getSyncConfig");
    }

    /**
     * 版本信息中没有下载地址时使用的升级包地址
     */
    public static String getUpdateUrl() {
        return CommonParams.appendCommonParams(mResRootUrl + "/apk/update.apk");
    }
}
