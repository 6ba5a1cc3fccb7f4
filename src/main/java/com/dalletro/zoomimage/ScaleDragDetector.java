package com.dalletro.zoomimage;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * GestureDetector 的实现：缩放交给 android.view.ScaleGestureDetector，
 * 拖动和快速滑动由手指中心点的移动和 VelocityTracker 算出。
 */
public class ScaleDragDetector implements GestureDetector {

    private final ScaleGestureDetector mScaleDetector;
    private final float mTouchSlop;
    private final float mMinimumVelocity;
    private OnGestureListener mListener;
    private VelocityTracker mVelocityTracker;
    private float mLastX, mLastY;
    private boolean mIsDragging;

    public ScaleDragDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mScaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float factor = detector.getScaleFactor();
                        if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                            return false;
                        }
                        if (mListener != null) {
                            mListener.onScale(factor, detector.getFocusX(), detector.getFocusY());
                        }
                        return true;
                    }
                });
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        mListener = listener;
    }

    @Override
    public boolean isScaling() {
        return mScaleDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mScaleDetector.onTouchEvent(ev);
        float x = focus(ev, true);
        float y = focus(ev, false);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                recycleTracker();
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(ev);
                mLastX = x;
                mLastY = y;
                mIsDragging = false;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // 手指数变化时中心点会跳，重新记起点，拖动重新计
                mLastX = x;
                mLastY = y;
                mIsDragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                float dx = x - mLastX;
                float dy = y - mLastY;
                if (!mIsDragging) {
                    mIsDragging = Math.hypot(dx, dy) >= mTouchSlop;
                }
                if (mIsDragging) {
                    if (!isScaling() && mListener != null) {
                        mListener.onDrag(dx, dy);
                    }
                    mLastX = x;
                    mLastY = y;
                }
                if (mVelocityTracker != null) {
                    mVelocityTracker.addMovement(ev);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mIsDragging && mVelocityTracker != null && mListener != null) {
                    mVelocityTracker.addMovement(ev);
                    mVelocityTracker.computeCurrentVelocity(1000);
                    // 最后抬起的那根手指的速度
                    int id = ev.getPointerId(0);
                    float vx = mVelocityTracker.getXVelocity(id);
                    float vy = mVelocityTracker.getYVelocity(id);
                    // 速度是手指的速度（像素/秒），方向与手指相同
                    if (Math.max(Math.abs(vx), Math.abs(vy)) >= mMinimumVelocity) {
                        mListener.onFling(mLastX, mLastY, vx, vy);
                    }
                }
                recycleTracker();
                break;

            case MotionEvent.ACTION_CANCEL:
                recycleTracker();
                break;
        }
        return true;
    }

    /** 所有手指（抬起中的那根除外）的平均坐标 */
    private static float focus(MotionEvent ev, boolean xAxis) {
        int skip = ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
        float sum = 0;
        int n = 0;
        for (int i = 0; i < ev.getPointerCount(); i++) {
            if (i != skip) {
                sum += xAxis ? ev.getX(i) : ev.getY(i);
                n++;
            }
        }
        return n > 0 ? sum / n : 0;
    }

    private void recycleTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
