/*
 * Writes a JPEG thumbnail, at quality 90, of a video's default frame to one fixed path, replacing
 * the old file. The old file is deleted first, so when the video yields no frame or setDataSource
 * fails, nothing stale is left. Runtime and I/O errors are printed, not thrown.
 */
package com.dravevel.android.partbuilding.common;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 视频缩略图，写到 /sdcard/myImage/v.jpg；取不到画面时不留文件
 */
public class AddVideoAndAudio {

    public static void createVideoThumbnail(String videoPath) {
        File file = new File("/sdcard/myImage/v.jpg");
        file.delete();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap bitmap = retriever.getFrameAtTime();
            retriever.release();
            if (bitmap != null) {
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
        }
    }
}
