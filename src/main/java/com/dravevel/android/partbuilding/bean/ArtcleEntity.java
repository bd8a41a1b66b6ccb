/*
 * Wraps an article list response: a state string and the rows Gson maps to ArtcleBean. Both stay
 * null when their keys are absent.
 */
package com.dravevel.android.partbuilding.bean;

import java.util.List;

/**
 * 文章列表
 */
public class ArtcleEntity {
    private String state;
    private List<ArtcleBean> rows;

    public String getState() {
        return state;
    }

    public List<ArtcleBean> getRows() {
        return rows;
    }
}
