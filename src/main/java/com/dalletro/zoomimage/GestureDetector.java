/*
 * Contract for touch parsers that track scaling and report gestures to a listener.
 */
package com.dalletro.zoomimage;

import android.view.MotionEvent;

/**
 * 手势解析接口
 */
public interface GestureDetector {

    public boolean onTouchEvent(MotionEvent ev);

    public boolean isScaling();

    public void setOnGestureListener(OnGestureListener listener);

}
