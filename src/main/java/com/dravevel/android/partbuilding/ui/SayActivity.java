/*
 * Lets the user write a post, attach photos and videos, and publish it with the server URLs of the
 * uploaded files. Attachments arrive in onActivityResult from the camera, the gallery, a video
 * picker or a multi-image selector. Each is uploaded through one of the updateFile overloads, and
 * only then added to the grid and to imgeUrl. A video first uploads its thumbnail as the cover
 * (kept in conver) and then the video itself. The static flags isExitConver and converPosition
 * track which upload is the video, and the adapter's delete callback and a successful publish
 * reset them.
 */
package com.dravevel.android.partbuilding.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.dravevel.android.partbuilding.R;
import com.dravevel.android.partbuilding.adapter.ImageAdapter;
import com.dravevel.android.partbuilding.base.BaseActivity;
import com.dravevel.android.partbuilding.base.IApplication;
import com.dravevel.android.partbuilding.common.AddVideoAndAudio;
import com.dravevel.android.partbuilding.common.Common;
import com.dravevel.android.partbuilding.http.RequestData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The ViewInject fields are read in init, so they must be injected before onCreate reaches it.
 */
@ContentView(R.layout.activity_say)
public class SayActivity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.gv_say_photo)
    private GridView gvSay;
    @ViewInject(R.id.et_say_content)
    private EditText etContent;
    @ViewInject(R.id.btn_say)
    private Button btnSay;
    /**
     * Items shown in the grid; the add-button drawable stays last, so an item's position is its
     * index in imgeUrl.
     */
    private List<Object>list=new ArrayList<>();
    private ImageAdapter adapter;
    /**
     * Server URLs of the uploaded attachments, sent as the post's file list; the adapter's delete
     * callback removes from it by grid position.
     */
    private ArrayList<String> imgeUrl=new ArrayList<>();
    /**
     * URL of the uploaded video cover, empty until a cover upload succeeds, and sent with every
     * publish.
     */
    private String conver="";
    /**
     * Static, so the values outlive this activity; that is why init and a successful publish both
     * reset them.
     */
    public static boolean isExitConver=false;
    public static int converPosition=-1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(true,"我要说");
        init();
    }

    public void init(){
        // Clears anything left by an earlier instance of this screen.
        isExitConver=false;
        converPosition=-1;
        btnSay.setOnClickListener(this);
        list.add(R.mipmap.add);
        adapter=new ImageAdapter(this, list, new ImageAdapter.onCallBack() {
            @Override
            public void onClick(int position) {
                // Removing by the adapter's position keeps imgeUrl in step with the grid; the
                // cover flags are cleared only when the deleted item was the video.
                imgeUrl.remove(position);
                if (SayActivity.converPosition==position){
                    SayActivity.isExitConver=false;
                    SayActivity.converPosition=-1;
                }
            }
        });
        gvSay.setAdapter(adapter);
    }
    @Event(type = View.OnClickListener.class,value = R.id.btn_say)
    @Override
    public void onClick(View v) {
        // Trimmed, so text made only of spaces counts as empty.
        String content=etContent.getText().toString().trim();
        if (Common.isNotNull(content)){
            // Only the text is required; imgeUrl and conver may both be empty.
            pulishArtcle(imgeUrl,content,conver);
        }else {
            Common.showToast("请输入内容");
        }
    }
    /**
     * 发表文章
     * @param imgUrl
     * @param content
     * @param conver
     */
    private void pulishArtcle(ArrayList<String>imgUrl,String content,String conver) {
        showWaittingDialog("发表中...",this);
        RequestData.publishArtcle(imgUrl, content, conver, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Dismissed before parsing, so the dialog also closes when the JSON cannot be
                    // parsed.
                    dissmissWaittingDialog();
                    Log.i("result", result);
                    // Only a "state" of "success" counts; any other value, or a missing key, shows
                    // the failure toast and keeps the screen open.
                    if (new JSONObject(result).getString("state").equals("success")) {
                        Common.showToast("发表成功");
                        // Reset before finishing so the next post starts with no video marked.
                        isExitConver=false;
                        converPosition=-1;
                        finish();
                    } else {
                        Common.showToast("发表失败，请稍后再试");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Common.showToast("发表失败，请稍后再试");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Common.showToast("网络异常，请稍后再试");
                dissmissWaittingDialog();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * 上传文件
     */
    private void updateFile(Uri uri, String videoUri) {
        String urlPath=null;
        // A non-null path string wins. The camera photo passes only a Uri, a camera video arrives
        // with its Uri from the cover chain, and a picked video arrives with only its file path.
        if (videoUri!=null){
            urlPath=videoUri;
        }else {
            urlPath=uri.getPath();
        }
        RequestData.updateFile(urlPath, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // This method opens no dialog itself; for videos it closes the one the cover
                    // upload opened.
                    dissmissWaittingDialog();
                    Log.i("result", result);
                    JSONObject json = new JSONObject(result);
                    if (json.getString("error").equals("0")) {
                        // A camera photo shows itself; a video shows the thumbnail written to
                        // this fixed path and is the item whose cover is set.
                        boolean photo=uri!=null&&uri.equals(IApplication.getAppContext().getImageUri());
                        final String fileName = photo?uri.getPath():"/sdcard/myImage/v.jpg";
                        adapter.putData(fileName);
                        // Appended after the grid item, so the new URL's index is size()-1; for
                        // example, two photos then a video give converPosition 2.
                        imgeUrl.add(json.getString("url"));
                        if (!photo){
                            isExitConver=true;
                            converPosition=imgeUrl.size()-1;
                        }
                    } else {
                        Common.showToast("上传失败，请稍后再试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Common.showToast("上传失败，请稍后再试");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Common.showToast("网络异常，请稍后再试");
                dissmissWaittingDialog();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 上传文件
     */
    public int pos=0;
    /**
     * Starts one upload per image in parallel. The grid and imgeUrl take the images, in the order
     * of imgs, only when every upload has succeeded; a failure closes the dialog and adds nothing.
     */
    private void updateFile(final ArrayList<String> imgs) {
        showWaittingDialog("上传中...",this);
        // Counts the successful uploads of the current batch only.
        pos=0;
        // Each result is stored at its own index, so finish order does not matter: if answers come
        // back for 2, 0, 1, they still fill urls[0..2] in the order of imgs.
        final String[] urls=new String[imgs.size()];
        for(int i=0;i<imgs.size();i++) {
            final int index=i;
            RequestData.updateFile(imgs.get(i), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Log.i("result", result);
                        JSONObject json = new JSONObject(result);
                        if (json.getString("error").equals("0")) {
                            urls[index]=json.getString("url");
                            pos++;
                            // With three images, the third success raises pos to 3 and commits the
                            // whole batch at once.
                            if (pos==imgs.size()){
                                dissmissWaittingDialog();
                                imgeUrl.addAll(Arrays.asList(urls));
                                adapter.putData(imgs);
                            }
                        } else {
                            // After one failure pos can no longer reach the size, so the batch is
                            // never committed even if the other uploads succeed.
                            dissmissWaittingDialog();
                            Common.showToast("上传失败，请稍后再试");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dissmissWaittingDialog();
                        Common.showToast("上传失败，请稍后再试");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    dissmissWaittingDialog();
                    Common.showToast("上传失败，请稍后再试");
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }
    /**
     * 上传视频，先上传视频封面
     */
    private void updateFile(String coverPath, final Uri videoUri, final String path) {
        // The dialog stays up across both the cover and the video upload; the chained call or a
        // failure here closes it.
        showWaittingDialog("上传中...",this);
        RequestData.updateFile(coverPath, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.i("result", result);
                    JSONObject json = new JSONObject(result);
                    if (json.getString("error").equals("0")) {
                        // Stored before the video upload starts, so conver keeps this URL even if
                        // the video upload then fails.
                        conver=json.getString("url");
                        // Passes the camera Uri or the picked path; the caller supplies exactly
                        // one of them.
                        updateFile(videoUri,path);
                    } else {
                        dissmissWaittingDialog();
                        Common.showToast("上传失败，请稍后再试");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    dissmissWaittingDialog();
                    Common.showToast("上传失败，请稍后再试");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dissmissWaittingDialog();
                Common.showToast("上传失败，请稍后再试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    Uri imageUri= IApplication.getAppContext().getImageUri();
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(imageUri, "image/*");
                    intent.putExtra("scale", true);
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", 340);
                    intent.putExtra("outputY", 340);
                    intent.putExtra("output", imageUri);
                    // Request 1 is a camera photo; the media-scanner broadcast makes the new file
                    // visible to other apps before it is uploaded.
                    Intent intentBc = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    intentBc.setData(imageUri);
                    this.sendBroadcast(intentBc);//发送广播
                    // Passes the app's image Uri itself, so the success branch treats it as a
                    // photo and shows that file.
                    updateFile(imageUri,null);
                    break;
                case 2:
                    // Request 2 decodes the image and adds the bitmap to the grid without
                    // uploading it, so imgeUrl does not change.
                    Uri imageUri1= IApplication.getAppContext().getImageUri();
                    try {
                        InputStream in = getContentResolver().openInputStream(imageUri1);
                        Bitmap bm = BitmapFactory.decodeStream(in);
                        in.close();
                        com.dravevel.android.partbuilding.common.Log.e(imageUri1.toString());
                        adapter.putData(bm);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    // Request 3 is a camera video; its thumbnail is created first, and the code
                    // then expects it at the fixed path checked below.
                    Uri videoUri= IApplication.getAppContext().getVideoUri();
                    String videopath=videoUri.getPath();
                    com.dravevel.android.partbuilding.common.Log.e(videopath);
                    AddVideoAndAudio.createVideoThumbnail(videoUri.getPath());
                    final String fileName = "/sdcard/myImage/v.jpg";
                    // The cover and video are uploaded only when the thumbnail file passes the
                    // check; otherwise nothing is shown to the user.
                    if (Common.isNotNull(new File(fileName))){
                        updateFile(fileName, videoUri,null);
                    }
                    break;
              case 10:
                  // Request 10 is a picked video; its file path is read from the MediaStore DATA
                  // column of the returned Uri.
                  Uri selectedVideo = data.getData();
                  String[] filePathColumn = { MediaStore.Video.Media.DATA };

                  Cursor cursor = getContentResolver().query(selectedVideo,
                          filePathColumn, null, null, null);
                  // Only the first row is read, since one picked Uri maps to one file.
                  cursor.moveToFirst();

                  int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                  String sPath = cursor.getString(columnIndex);
                  cursor.close();
                  AddVideoAndAudio.createVideoThumbnail(sPath);
                  final String fileName1 = "/sdcard/myImage/v.jpg";
                  if (Common.isNotNull(new File(fileName1))){
                      // A null Uri makes the later video upload use sPath.
                      updateFile(fileName1, null,sPath);
                  }
                  break;
                case 1002:
                    //获取选择器返回的数据
                    LogUtil.i("直接选择图片返回"+data.getStringArrayListExtra("select_result"));
                    // Request 1002 returns the chosen file paths under "select_result".
                    ArrayList<String> imgs=data.getStringArrayListExtra("select_result");
                    // The adapter decides whether the chosen images still fit; if not, the toast
                    // names the limit of 8, and nothing is uploaded.
                    if (adapter.JugeData(imgs)){
                        updateFile(imgs);
                    }else {
                        Common.showToast("最多上传8个图片或视频");
                    }
                break;
            }
        }
    }
}
