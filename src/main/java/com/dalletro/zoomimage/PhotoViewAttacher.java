package com.dalletro.zoomimage;

import android.content.Context;
import android.widget.ImageView;

// TEMPORARY SKELETON, to be replaced
public class PhotoViewAttacher {
	public PhotoViewAttacher(ImageView imageView, Context context) {}
}
