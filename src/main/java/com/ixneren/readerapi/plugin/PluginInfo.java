/*
 * Holds one plugin's type, md5, name, vcode, vname, size, durl and iconUrl. Each is set by a plain
 * setter with no validation and no derived state.
 */
package com.ixneren.readerapi.plugin;

/**
 * 插件信息：类型、版本、大小及下载地址
 */
public class PluginInfo {
    private String type;
    private String md5;
    private String name;
    /**
     * vcode is an int, while vname is free text, so the two can be set independently and may
     * disagree.
     */
    private int vcode;
    private String vname;
    /**
     * A long, so sizes beyond the int range still fit.
     */
    private long size;
    private String durl;
    private String iconUrl;

    public void setType(String type) {
        this.type = type;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVcode(int vcode) {
        this.vcode = vcode;
    }

    public void setVname(String vname) {
        this.vname = vname;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDurl(String durl) {
        this.durl = durl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
