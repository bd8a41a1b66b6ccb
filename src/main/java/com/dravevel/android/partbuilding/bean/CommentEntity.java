/*
 * Wraps a comment list response: total arrives as a String and rows as CommentBean objects, and
 * both are null when missing.
 */
package com.dravevel.android.partbuilding.bean;

import java.util.List;

/**
 * 评论列表
 */
public class CommentEntity {
    private String total;
    private List<CommentBean> rows;

    public String getTotal() {
        return total;
    }

    public List<CommentBean> getRows() {
        return rows;
    }
}
