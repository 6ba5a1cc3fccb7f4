/*
 * Shows one image passed in the launching Intent as a byte array and lets the user save it.
 * onCreate decodes whichever of the two extras is present, displays it, attaches a
 * PhotoViewAttacher to the view and keeps the bitmap in currentBitmap. StartDialog later hands
 * that bitmap to SavePic when the user confirms.
 */
package com.dalletro.zoomimage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalletro.eniture.R;

public class ImageDo extends Activity {

    /**
     * The Main view of the activity.
     *
     */
    ImageView imageView;
    Dialog dialog=null;
    Bitmap bitmap;
    Bitmap  currentBitmap;
    public Context context;

    private int count;
    private long lastClick,firstClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagedo);
        imageView = (ImageView) findViewById(R.id.image);
        Intent intent=getIntent();
        byte[] bmp1=intent.getByteArrayExtra("bitmap1");
        byte[] bmp2=intent.getByteArrayExtra("bitmap2");
        // Exactly one extra must be set; if both or neither are present nothing is shown and
        // currentBitmap stays null.
        if(bmp2==null&&bmp1!=null){
            Log.v("ZoomImageView", "bmp1 == null && bmp2!= null ");
            bitmap=BitmapFactory.decodeByteArray(bmp1, 0, bmp1.length);
            imageView.setImageBitmap(bitmap);
            // The attacher is built from the view and this activity and is not kept in a field.
            new PhotoViewAttacher(imageView,this);
            currentBitmap=bitmap;
        }else if(bmp2!=null&&bmp1==null){
            Log.v("ZoomImageView", "bmp1 != null && bmp2 ==null");
            bitmap=BitmapFactory.decodeByteArray(bmp2, 0, bmp2.length);
            imageView.setImageBitmap(bitmap);
            new PhotoViewAttacher(imageView,this);
            currentBitmap=bitmap;

        }

    }

    /**
     * 选择对话框
     */
    public void StartDialog(){
        // The built dialog is kept in the dialog field; it is cancelable, so back dismisses it
        // without saving.
        dialog = new AlertDialog.Builder(ImageDo.this)
                .setCancelable(true)
                .setMessage("是否保存到本地")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null currentBitmap is only logged; the save below still runs with it.
                        if(currentBitmap==null) {
                            Log.v("ZoomImageView","bp == null");
                        }
                        Log.v("ZoomImageView","bp != null");
                        /*保存图片到本地*/
                        SavePic savePic=new SavePic(ImageDo.this);
                        // The message appears only when the image was written.
                        if (savePic.saveBitmap(currentBitmap)) {
                            Toast.makeText(ImageDo.this, "成功保存至SDcard/YunZhang/", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // Cancel does nothing beyond the dialog's own dismissal.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

}
