/*
 * Holds process-wide static state (start time, send date, image path, load flag, start-time flag
 * and a Context) behind plain getters and setters, beside stateless helpers. The helpers test a
 * string's five-character prefix, decode a file into a Bitmap, drain a stream into a byte array or
 * a new file, and compare two timestamps. All state is static, so every caller in the process sees
 * the same values.
 */
package com.dalletro.unit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EmailFormat {

    /**
     * Starts false and changes only through setLoadflag.
     */
    private static Boolean loadflag = false;
    /*
    *开始时间
    * */
    private static String starttime;
    private static String imgfilepath;
    /*
    *标记位 startTimeFlag
    *mContext 上下文
    * */
    public static Boolean startTimeFlag = true;
    /**
     * Stays null until setmContext is called.
     */
    private static Context mContext = null;
    private static String TAG = "EmailFormat";

    /**
     * 验证字符串是否正确
     */
    public static Boolean determineStr(String str) {

        Boolean result = false;

        // Strings shorter than five characters are rejected before substring, which would
        // otherwise throw.
        if (str.length() < 5) {
            result = false;
        } else {
            String st = str.substring(0, 5);

            Log.v(TAG, "st = " + st);

            // st is exactly five characters and so is the pattern, so this matches only when str
            // begins with "agxnh": "agxnh42" gives true, "xagxnh" gives false.
            if (st.indexOf("agxnh") != -1) {
                result = true;
            } else {
                result = false;
            }

        }
        return result;
    }

    public static Context getmContext() {
        return mContext;
    }

    public static void setmContext(Context mContext) {
        EmailFormat.mContext = mContext;
    }

    public static String getStarttime() {
        return starttime;
    }

    public static void setStarttime(String starttime) {
        EmailFormat.starttime = starttime;
    }


    public static String getImgfilepath() {
        return imgfilepath;
    }

    public static void setImgfilepath(String imgfilepath) {
        EmailFormat.imgfilepath = imgfilepath;
    }

    public static Boolean getLoadflag() {
        return loadflag;
    }

    public static void setLoadflag(Boolean loadflag) {
        EmailFormat.loadflag = loadflag;
    }

    /*
    *发送时间
    * */
    private static String sendDate;

    public static String getSendDate() {
        return sendDate;
    }

    public static void setSendDate(String sendDate) {
        EmailFormat.sendDate = sendDate;
    }

    /**
     * Returns null when the file cannot be opened or its bytes do not decode as an image.
     */
    public static Bitmap getLoacalBitmap(String url) {
        Bitmap bitmap = null;
        try {
            FileInputStream fis = new FileInputStream(url);
            bitmap = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片        
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Reads input to end of stream in 5 KB chunks and returns all the bytes; input is left open
     * for the caller to close.
     */
    public static byte[] getImage(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[5 * 1024];
        int len = 0;
        while (-1 != (len = input.read(buffer))) {
            output.write(buffer, 0, len);
        }

        return output.toByteArray();


    }

    /**
     * Copies a stream into a new file at path, creating parent directories, and returns the file's
     * absolute path.
     */
    public static String stream2file(InputStream in, String path) {
        File file = new File(path);
        BufferedOutputStream bufOut = null;
        BufferedInputStream bufIn = null;

        // 文件已存在时不写入，返回空字符串
        if (file.exists()) {
            return "";
        }
        {
            // Everything before the last slash is the directory, e.g. /sdcard/pics/a.png gives
            // /sdcard/pics.
            String dirPath = path.substring(0, path.lastIndexOf("/"));
            File fileDir = new File(dirPath);
            fileDir.mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {

                // Both streams are closed in finally, so the caller's stream is closed here too.
                bufIn = new BufferedInputStream(in);
                bufOut = new BufferedOutputStream(new FileOutputStream(
                        file));
                byte[] b = new byte[5 * 1024];
                int len = 0;
                while ((len = bufIn.read(b)) != -1) {
                    bufOut.write(b, 0, len);
                }
                bufOut.flush();
            } catch (IOException e) {
                e.printStackTrace();
                // A copy cut short is no saved file.
                file.delete();
            } finally {
                try {
                    if (bufIn != null) {
                        bufIn.close();
                    }
                    if (bufOut != null) {
                        bufOut.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // A file that ended up empty or was deleted above gives null.
        if (file.length() > 0) {
            return file.getAbsolutePath();
        }
        file.delete();
        return null;
    }

    //Time比较
    public static int compare_date(String DATE1, String DATE2) {


        // Both strings are parsed with the pattern yyyy-MM-dd HH:mm:ss.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        try {
            c1.setTime(df.parse(DATE1));
            c2.setTime(df.parse(DATE2));
        } catch (Exception e3) {

        }
        // Calendar.compareTo orders by time in milliseconds; the branches below reduce its sign to
        // exactly 1, 0 or -1.
        int result = c1.compareTo(c2);

        if (result > 0) {
            Log.v(TAG, "c1" + "大于c2 " + "result = " + result);
            return 1;
        } else if (result == 0) {
            Log.v(TAG, "c1" + "相等c2 " + "result = " + result);
            return 0;
        } else {
            Log.v(TAG, "c1" + "小于c2 " + "result = " + result);
            return -1;
        }


    }

}
