/*
 * Holds a table from domain name to address. init fills it from the "host." entries of
 * CommUrlManager.SETTINGS and release empties it; getHostIp answers from the table and returns
 * null for a domain it does not hold. Every method synchronizes on the single instance, so they
 * share one lock.
 */
package com.cysanor.common.dns;

import com.cysanor.common.network.CommUrlManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 域名解析：init 后，配置文件 servers.properties 中 host.<域名>=<地址> 给出的域名解析到该地址，
 * 其他域名（以及 release 之后）交给系统解析（getHostIp 返回 null）。
 */
public class AppManager {

    private static AppManager sInstance;

    private final Map<String, String> mHosts = new HashMap<String, String>();

    public static synchronized AppManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppManager();
        }
        return sInstance;
    }

    /**
     * @param mode 解析方式，1：按配置文件的域名表解析
     */
    public synchronized void init(int mode) {
        // The table is cleared first, so calling init again leaves no stale entries, and any mode
        // other than 1 leaves it empty.
        mHosts.clear();
        if (mode != 1) {
            return;
        }
        Properties props = CommUrlManager.SETTINGS;
        for (String name : props.stringPropertyNames()) {
            if (name.startsWith("host.")) {
                // A key host.X maps X, the key text after the prefix taken as is, to the value
                // with surrounding whitespace trimmed.
                mHosts.put(name.substring("host.".length()), props.getProperty(name).trim());
            }
        }
    }

    public synchronized void release() {
        mHosts.clear();
    }

    public synchronized String getHostIp(String domain) {
        // A null domain returns null rather than being looked up.
        return domain == null ? null : mHosts.get(domain);
    }
}
