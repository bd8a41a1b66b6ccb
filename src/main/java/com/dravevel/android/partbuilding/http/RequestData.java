/*
 * Builds xUtils requests for the app's server endpoints and sends them asynchronously through
 * x.http(), which hands the response string to the caller's callback. Each method puts a new
 * RequestParams for its Constant endpoint into the shared static params, adds its fields and
 * issues the call. Every method except checkVersion adds Constant.APP_SECCODE as seccode and
 * posts. checkVersion instead sends fixed app fields with GET. Because params is a single static
 * field, it holds whichever request was built last.
 */
package com.dravevel.android.partbuilding.http;

import com.dravevel.android.partbuilding.common.Constant;
import com.dravevel.android.partbuilding.common.SpFile;

import java.io.File;
import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 请求数据
 */
public class RequestData {

    /**
     * Holds the last request built by any method here; each call replaces it.
     */
    public static RequestParams params;

    /**
     * Only checkVersion goes through this helper; the other methods construct RequestParams
     * directly.
     */
    public static void initData(String url) {
        params = new RequestParams(url);
    }

    /** 检查更新 */
    public static void checkVersion(String version, Callback.CacheCallback<String> callback) {
        // Takes a CacheCallback rather than a CommonCallback, so the caller can also handle xUtils
        // cached responses.
        initData(Constant.VERSION_URL);
        params.addBodyParameter("AppId", "YOUR_APP_ID");
        params.addBodyParameter("Method", "AppVersion");
        params.addBodyParameter("token", "YOUR_TOKEN");
        params.addBodyParameter("AppType", "1");
        params.addBodyParameter("VersionCode", version);
        x.http().get(params, callback);
    }

    /**
     * 用户登陆接口
     *
     * @param userName 用户名
     * @param pwd      密码
     */
    public static void login(String userName, String pwd, Callback.CommonCallback<String> callback) {
        // Credentials are sent exactly as given; LoginActivity trims them before calling.
        params = new RequestParams(Constant.LOGIN_URL);
        params.addParameter("seccode", Constant.APP_SECCODE);
        params.addParameter("login_username", userName);
        params.addParameter("login_password", pwd);
        x.http().post(params, callback);
    }

    /** 修改密码接口 */
    public static void updatePwd(String userName, String pwd, String newPwd, String repPwd, Callback.CommonCallback<String> callback) {
        // Sends the old password, the new one and its repeat as separate fields; newPwd and repPwd
        // are not compared here.
        params = new RequestParams(Constant.UPDATE_PWD_URL);
        params.addParameter("seccode", Constant.APP_SECCODE);
        params.addParameter("username", userName);
        params.addParameter("password", pwd);
        params.addParameter("newpassword", newPwd);
        params.addParameter("repassword", repPwd);
        x.http().post(params, callback);

    }

    /**
     * 文章列表接口
     *
     * @param page     页数从1开始
     * @param rows     每次请求条数
     * @param userName 检索条件
     */
    public static void getArticleList(int page, int rows, String userName, Callback.CommonCallback<String> callback) {
        params = new RequestParams(Constant.ARTICLE_LIST_URL);
        params.addParameter("seccode", Constant.APP_SECCODE);
        params.addParameter("page", page);
        params.addParameter("rows", rows);
        params.addParameter("name", userName);
        x.http().post(params, callback);
    }

    /** 上传文件 */
    public static void updateFile(String filePath, Callback.CommonCallback<String> callback) {
        params = new RequestParams(Constant.UPDATE_FILE_URL);
        params.addBodyParameter("seccode", Constant.APP_SECCODE);
        // The local path goes out both as the dir text field and, through the File object, as the
        // uploaded content under Filedata, so the file must exist when the request is sent.
        params.addBodyParameter("dir", filePath);
        params.addBodyParameter("Filedata", new File(filePath));
        params.addBodyParameter("systemIcon", "");
        x.http().post(params, callback);
    }

    /** 发布文章 */
    public static void publishArtcle(ArrayList<String> images, String content, String cover, Callback.CommonCallback<String> callback) {
        // Joins the image entries with commas and then strips the trailing comma, for example
        // [a.jpg, b.jpg] gives "a.jpg,b.jpg". A null or empty list leaves imgs as "", and the size
        // check keeps substring from running on that empty string.
        String imgs = "";
        if (images != null && images.size() > 0) {
            for (String img : images) {
                imgs = imgs + img + ",";
            }
            imgs = imgs.substring(0, imgs.length() - 1);
        }
        params = new RequestParams(Constant.PUBLISH_ARTCLE);
        params.addBodyParameter("seccode", Constant.APP_SECCODE);
        // memberid is read from SpFile, which LoginActivity fills after a successful login, so a
        // request made before any login sends whatever SpFile returns for that key.
        params.addBodyParameter("memberid", SpFile.getString("memberid"));
        params.addBodyParameter("content", content);
        params.addBodyParameter("images", imgs);
        params.addBodyParameter("cover", cover);
        x.http().post(params, callback);
    }

    /** 文章详情接口 */
    public static void getArticleInfo(String id, Callback.CommonCallback<String> callback) {
        params = new RequestParams(Constant.ARTICLE_INFO_URL);
        params.addParameter("seccode", Constant.APP_SECCODE);
        params.addParameter("id", id);
        x.http().post(params, callback);
    }

    /** 点赞接口 */
    public static void priaseArticle(String id, Callback.CommonCallback<String> callback) {
        // Same request shape as getArticleInfo, deleteArticle and shareArticle: only seccode and
        // id are sent, and the four differ only in endpoint URL.
        params = new RequestParams(Constant.PRAISE_ARTICLE_URL);
        params.addParameter("seccode", Constant.APP_SECCODE);
        params.addParameter("id", id);
        x.http().post(params, callback);
    }

    /** 删除接口 */
    public static void deleteArticle(String id, Callback.CommonCallback<String> callback) {
        params = new RequestParams(Constant.DELETE_ARTICLE_URL);
        params.addParameter("seccode", Constant.APP_SECCODE);
        params.addParameter("id", id);
        x.http().post(params, callback);
    }

    /** 文章分享 */
    public static void shareArticle(String id, Callback.CommonCallback<String> callback) {
        params = new RequestParams(Constant.SHARE_ARTICLE_URL);
        params.addParameter("seccode", Constant.APP_SECCODE);
        params.addParameter("id", id);
        x.http().post(params, callback);
    }

    /**
     * 评论接口
     *
     * @param memberid   用户id
     * @param resourceid 文章id
     * @param content    评论内容
     */
    public static void commtentArticle(String memberid, String resourceid, String content, Callback.CommonCallback<String> callback) {
        params = new RequestParams(Constant.COMMENT_ARTICLE_URL);
        params.addParameter("seccode", Constant.APP_SECCODE);
        // The article id uses addParameter, while content and memberid below are added explicitly
        // as body fields.
        params.addParameter("resourceId", resourceid);
        params.addBodyParameter("content", content);
        params.addBodyParameter("memberid", memberid);
        x.http().post(params, callback);
    }

    /**
     * 文章评论列表接口
     *
     * @param page       页数从 1 开始
     * @param rows       每次最大返回行数
     * @param name       用户名
     * @param resourceid 文章id
     */
    public static void getCommentList(int page, int rows, String name, String resourceid, Callback.CommonCallback<String> callback) {
        params = new RequestParams(Constant.COMMENT_LIST_URL);
        params.addParameter("seccode", Constant.APP_SECCODE);
        params.addParameter("page", page);
        params.addParameter("rows", rows);
        // name and resourceid are passed on unchanged; CommentListActivity sends an empty name and
        // the article id from its intent.
        params.addParameter("name", name);
        params.addParameter("resourceid", resourceid);
        x.http().post(params, callback);
    }
}
