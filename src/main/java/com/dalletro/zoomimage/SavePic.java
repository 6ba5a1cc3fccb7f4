package com.dalletro.zoomimage;

import android.content.Context;
import android.graphics.Bitmap;

// TEMPORARY SKELETON, to be replaced
public class SavePic {
	public SavePic(Context context) {}
	public void saveBitmap(Bitmap bitmap) {}
}
