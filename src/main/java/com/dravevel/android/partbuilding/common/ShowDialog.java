/*
 * Shows a four-item chooser for adding media and starts the matching activity for a result. Camera
 * items first create a timestamp-named file under myImage on external storage and store its Uri in
 * the application object. The capture writes to that file through EXTRA_OUTPUT, so the result
 * handler reads the stored Uri rather than returned data, which the tests pass as null.
 */
package com.dravevel.android.partbuilding.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dravevel.android.partbuilding.base.IApplication;

import java.io.File;

import imageselector.MultiImageSelectorActivity;

/**
 * 添加图片或视频的选择框，结果回到 activity 的 onActivityResult
 */
public class ShowDialog {

    public static void showAddDialog(final Activity activity) {
        // The order of these items fixes the index in the switch below: 0 photo, 1 video, 2
        // gallery images, 3 gallery video.
        String[] items = {"拍照", "录像", "从相册选择图片", "从相册选择视频"};
        new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Uri imageUri = Uri.fromFile(newFile(".jpg"));
                        IApplication.getAppContext().setImageUri(imageUri);
                        // The request codes are 1 for a photo, 3 for a video, 1002 for gallery
                        // images and 10 for a gallery video; the activity's onActivityResult must
                        // use the same numbers.
                        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, imageUri), 1);
                        break;
                    case 1:
                        Uri videoUri = Uri.fromFile(newFile(".mp4"));
                        IApplication.getAppContext().setVideoUri(videoUri);
                        activity.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, videoUri), 3);
                        break;
                    case 2:
                        activity.startActivityForResult(new Intent(activity, MultiImageSelectorActivity.class), 1002);
                        break;
                    case 3:
                        // ACTION_PICK on the video collection returns a content Uri, and the
                        // caller resolves it to a path.
                        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), 10);
                        break;
                }
            }
        }).show();
    }

    private static File newFile(String suffix) {
        File dir = new File(Environment.getExternalStorageDirectory(), "myImage");
        dir.mkdirs();
        // The name is the current millisecond count plus the suffix, in a directory made just
        // before.
        return new File(dir, System.currentTimeMillis() + suffix);
    }
}
