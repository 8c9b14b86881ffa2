package com.ixneren.readerapi.entity;

/**
 * 卷的计费信息（由 JsonUtil 解析）；调用方不读取其中字段
 */
public class ChargeVolumeBean {
}
