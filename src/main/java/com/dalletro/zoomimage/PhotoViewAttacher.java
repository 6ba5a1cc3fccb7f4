package com.dalletro.zoomimage;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.OverScroller;

/**
 * 让 ImageView 原地可缩放：双指缩放（以手指中心为焦点）、拖动、快速滑动。
 * 长按时若 Context 是 ImageDo，弹出它的保存对话框。
 * The attacher owns the image matrix (scale type MATRIX) and is the view's OnTouchListener.
 */
public class PhotoViewAttacher implements OnGestureListener, View.OnTouchListener,
        View.OnLayoutChangeListener {

    /** 相对于"适应屏幕"大小的缩放范围 */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private final ImageView mImageView;
    private final Context mContext;
    private final GestureDetector mScaleDragDetector;
    private final android.view.GestureDetector mLongPressDetector;
    private final FlingRunnable mFling;

    private final Matrix mBaseMatrix = new Matrix();  // 图片居中适应视图
    private final Matrix mSuppMatrix = new Matrix();  // 用户的缩放和移动
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private final float[] mValues = new float[9];

    public PhotoViewAttacher(ImageView imageView, Context context) {
        mImageView = imageView;
        mContext = context;
        mScaleDragDetector = new ScaleDragDetector(context);
        mScaleDragDetector.setOnGestureListener(this);
        mLongPressDetector = new android.view.GestureDetector(context,
                new android.view.GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        if (mContext instanceof ImageDo) {
                            ((ImageDo) mContext).StartDialog();
                        }
                    }
                });
        mFling = new FlingRunnable(context);

        imageView.setScaleType(ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        updateBaseMatrix();
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (mImageView.getDrawable() == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mFling.cancel();
        }
        mLongPressDetector.onTouchEvent(ev);
        mScaleDragDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            updateBaseMatrix();
        }
    }

    @Override
    public void onDrag(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        applyMatrix();
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        mFling.cancel();
        mFling.start(velocityX, velocityY);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        mSuppMatrix.getValues(mValues);
        float scale = mValues[Matrix.MSCALE_X];
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
        mSuppMatrix.postScale(target / scale, target / scale, focusX, focusY);
        applyMatrix();
    }

    /** 视图或图片大小变了：重新算居中适应的矩阵 */
    private void updateBaseMatrix() {
        Drawable d = mImageView.getDrawable();
        int width = mImageView.getWidth();
        int height = mImageView.getHeight();
        if (d == null || width <= 0 || height <= 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        applyMatrix();
    }

    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            mSuppMatrix.postTranslate(offset(rect.left, rect.right, mImageView.getWidth()),
                    offset(rect.top, rect.bottom, mImageView.getHeight()));
        }
        mImageView.setImageMatrix(getDrawMatrix());
    }

    /** 图片比视图小就居中，否则边上不留空 */
    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    /** 图片当前在视图里的位置 */
    private RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        if (d == null) {
            return null;
        }
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(mDisplayRect);
        return mDisplayRect;
    }

    /** 快速滑动：OverScroller 算位置，每帧把图片移过去 */
    private class FlingRunnable implements Runnable {

        private final OverScroller mScroller;
        private int mCurrentX, mCurrentY;

        FlingRunnable(Context context) {
            mScroller = new OverScroller(context);
        }

        void start(float velocityX, float velocityY) {
            RectF rect = getDisplayRect();
            if (rect == null) {
                return;
            }
            // 滚动位置 = 图片左(上)边移出视图的距离；图片比视图小的方向不动
            int width = mImageView.getWidth();
            int height = mImageView.getHeight();
            int startX = Math.round(-rect.left);
            int startY = Math.round(-rect.top);
            boolean wide = rect.width() > width;
            boolean tall = rect.height() > height;
            int minX = wide ? 0 : startX;
            int maxX = wide ? Math.round(rect.width() - width) : startX;
            int minY = tall ? 0 : startY;
            int maxY = tall ? Math.round(rect.height() - height) : startY;
            mCurrentX = startX;
            mCurrentY = startY;
            // 手指向右滑，图片右移，滚动位置变小
            mScroller.fling(startX, startY, Math.round(-velocityX), Math.round(-velocityY),
                    minX, maxX, minY, maxY);
            mImageView.post(this);
        }

        void cancel() {
            mScroller.forceFinished(true);
            mImageView.removeCallbacks(this);
        }

        @Override
        public void run() {
            if (!mScroller.computeScrollOffset()) {
                return;
            }
            int x = mScroller.getCurrX();
            int y = mScroller.getCurrY();
            mSuppMatrix.postTranslate(mCurrentX - x, mCurrentY - y);
            applyMatrix();
            mCurrentX = x;
            mCurrentY = y;
            mImageView.postDelayed(this, 16);
        }
    }
}
