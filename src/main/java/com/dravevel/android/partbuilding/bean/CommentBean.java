/*
 * Holds one comment as Gson reads it: author name, text and time, all as Strings with getters
 * only.
 */
package com.dravevel.android.partbuilding.bean;

/**
 * 评论
 */
public class CommentBean {
    private String username;
    private String content;
    private String addtime;

    public String getUsername() {
        return username;
    }

    public String getContent() {
        return content;
    }

    public String getAddtime() {
        return addtime;
    }
}
