package com.dalletro.zoomimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 把图片保存到 SD 卡的 YunZhang 文件夹，文件名为当前时间。
 */
public class SavePic {

    private static final String TAG = "SavePic";
    private static final String FOLDER = "YunZhang";

    /** context 目前用不到，保存位置由 Environment 决定 */
    public SavePic(Context context) {
    }

    /**
     * Writes the bitmap as a PNG named by the current time; a null bitmap writes nothing.
     * Returns whether the file was written.
     */
    public boolean saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            Log.v(TAG, "bitmap == null, nothing saved");
            return false;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), FOLDER);
        // 文件夹不存在就创建
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.e(TAG, "cannot make " + dir);
            return false;
        }
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(dir, name + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            Log.v(TAG, "saved " + file);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "cannot save " + file, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // 忽略
                }
            }
        }
    }
}
