/*
 * Write-only holder of fourteen string fields about the user, channel, app and device. Every field
 * has a setter and none has a getter, so values can be read back only through reflection, for
 * example by a serializer.
 */
package com.ixneren.reader.util.encrypt;

/**
 * 设备信息：用户、渠道及机型参数，均以字符串保存
 */
public class DeviceInfo {
    /**
     * Each field starts null, and each setter stores its argument as given, with no trimming or
     * checks; numbers must be passed in as strings.
     */
    private String uid;
    private String cnId;
    private String appname;
    private String brand;
    private String platform;
    private String mac;
    private String cnName;
    private String verCode;
    private String oscode;
    private String version;
    private String model;
    private String pkgName;
    private String imei;
    private String imsi;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setCnId(String cnId) {
        this.cnId = cnId;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setCnName(String cnName) {
        this.cnName = cnName;
    }

    public void setVerCode(String verCode) {
        this.verCode = verCode;
    }

    public void setOscode(String oscode) {
        this.oscode = oscode;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }
}
