/*
 * Holds one server version record as filled by UpdateChecker.parseVersionInfo. It is Serializable
 * so the update dialogs can put it in their argument Bundles and read it back after recreation.
 */
package com.cysanor.common.upgrade;

import java.io.Serializable;

public class VersionInfo implements Serializable {

    /**
     * Compared with the installed VERSION param to decide whether an update exists.
     */
    private int versionCode;

    private String versionName;

    private String description;

    /**
     * Values above 1 make UpdateDialog hide its left button.
     */
    private int type;

    private String url;

    public VersionInfo() {
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
