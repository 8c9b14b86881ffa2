package com.ixneren.generalize.beans;

/**
 * 排行榜中的一本书
 */
public class RankBookInfo {
}
