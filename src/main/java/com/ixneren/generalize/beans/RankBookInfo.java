package com.ixneren.generalize.beans;

/**
 * 排行榜中的一本书；调用方不读取其中字段
 */
public class RankBookInfo {
}
