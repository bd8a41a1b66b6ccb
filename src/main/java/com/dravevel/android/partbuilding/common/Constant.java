/*
 * Holds the app's constants: the SharedPreferences file name, an app security code string and
 * every server endpoint. Each URL is HOST plus one path segment, and HOST ends with a slash, so
 * changing HOST moves every request at once.
 */
package com.dravevel.android.partbuilding.common;

/**
 * 常量：本地保存文件名、接口密钥和接口地址（指向本机的服务器，见 stubs/server）
 */
public class Constant {
    public static final String SpFileName = "partbuilding";
    public static final String APP_SECCODE = "partbuilding2017";
    public static final String HOST = "http://127.0.0.1:8089/";
    public static final String VERSION_URL = HOST + "version";
    public static final String LOGIN_URL = HOST + "login";
    public static final String UPDATE_PWD_URL = HOST + "updatePwd";
    public static final String ARTICLE_LIST_URL = HOST + "articleList";
    public static final String ARTICLE_INFO_URL = HOST + "articleInfo";
    public static final String UPDATE_FILE_URL = HOST + "upload";
    public static final String PUBLISH_ARTCLE = HOST + "publish";
    public static final String PRAISE_ARTICLE_URL = HOST + "praise";
    public static final String DELETE_ARTICLE_URL = HOST + "delete";
    public static final String SHARE_ARTICLE_URL = HOST + "share";
    public static final String COMMENT_ARTICLE_URL = HOST + "comment";
    public static final String COMMENT_LIST_URL = HOST + "commentList";
}
