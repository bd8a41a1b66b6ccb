/*
 * Holds one article row as Gson fills it from the article list response. Every field is a String,
 * including the counts, the praise flag and the time, so callers parse what they need. There are
 * getters only. The publish test shows that images holds the uploaded URLs joined with commas and
 * that cover holds the thumbnail URL.
 */
package com.dravevel.android.partbuilding.bean;

/**
 * 文章
 */
public class ArtcleBean {
    private String id;
    private String username;
    private String addtime;
    private String content;
    private String commenttotal;
    private String praise;
    private String forwordNum;
    private String isPraise;
    private String images;
    private String cover;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getContent() {
        return content;
    }

    public String getCommenttotal() {
        return commenttotal;
    }

    public String getPraise() {
        return praise;
    }

    public String getForwordNum() {
        return forwordNum;
    }

    public String getIsPraise() {
        return isPraise;
    }

    public String getImages() {
        return images;
    }

    public String getCover() {
        return cover;
    }
}
