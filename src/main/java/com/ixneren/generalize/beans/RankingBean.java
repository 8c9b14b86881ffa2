/*
 * Fields have getters only, so they stay null unless filled reflectively, such as by a JSON
 * mapper.
 */
package com.ixneren.generalize.beans;

import java.util.List;

/**
 * 排行榜接口的响应：code 与书籍列表
 */
public class RankingBean {
    private String code;
    private List<RankBookInfo> data;

    public String getCode() {
        return code;
    }

    public List<RankBookInfo> getData() {
        return data;
    }
}
