package com.ixneren.readerapi.entity;

/**
 * 卷的计费信息（由 JsonUtil 解析）
 */
public class ChargeVolumeBean {
}
