/*
 * Draws a circular progress ring with a percentage and up to two hint lines, all sized from the
 * smaller side of the view. onDraw strokes a full grey ring, then a white arc starting at 12
 * o'clock whose sweep is progress/maxProgress of 360 degrees. Text sizes and baselines are
 * fractions of that side. setProgress redraws at once from the UI thread, and
 * setProgressNotInUiThread posts the redraw instead. setMaxProgress and the hint setters do not
 * invalidate, so their changes appear on the next redraw.
 */
package com.galtavex.dealer.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    /**
     * Stroke width in pixels. The arc bounds are inset by half of it so the stroke is not clipped
     * at the view edges.
     */
    private final int strokeWidth = 10 ; // View圈的宽度
    private final int textStrokeWidth = 2;    // TextView字体宽度
    private final RectF arcBounds;     // View圈的尺寸
    private final Paint paint;
    /**
     * The sweep divides in float, so a maxProgress of 0 gives an Infinity or NaN sweep.
     */
    private int maxProgress = 100;   // 进度圈的最大值
    private int progress = 30;       // View圈的进度
    private String hintText1 = "销售目标已完成";     // 第一句提示
    private String hintText2;      // 第二句提示
    private final Context context;

    /**
     * This is the only constructor, so the view has to be created with an AttributeSet, as layout
     * inflation does.
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        arcBounds = new RectF();
        paint = new Paint();
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public String getmTxtHint1() {
        return hintText1;
    }

    public String getmTxtHint2() {
        return hintText2;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Drawing uses a square in the top-left corner. For example, a 300x200 view draws in a
        // 200x200 area.
        if (height != width) {
            height = width = Math.min(height, width);
        }

        // Draw the arc
        paint.setAntiAlias(true); // 消除锯齿
        paint.setColor(Color.rgb(120, 120, 120));
        canvas.drawColor(Color.TRANSPARENT); // 透明背景
        paint.setStrokeWidth(strokeWidth); // 设置圆弧的宽度
        paint.setStyle(Paint.Style.STROKE); // 空心
        // 用于定义的圆弧的形状和大小的界限
        arcBounds.left = strokeWidth / 2; // 左上角x
        arcBounds.top = strokeWidth / 2; // 左上角y
        arcBounds.right = width - strokeWidth / 2; // 右下角x
        arcBounds.bottom = height - strokeWidth / 2; // 右下角y
        // A start angle of -90 is 12 o'clock; this full 360-degree arc is the grey background
        // ring.
        canvas.drawArc(arcBounds, -90, 360, false, paint);
        // 绘制进度圆弧
        paint.setColor(Color.WHITE);
        // Progress 30 with max 100 gives 360 * 0.3 = 108 degrees of white, drawn clockwise from
        // the top.
        canvas.drawArc(arcBounds, -90, 360 * ((float) progress / maxProgress), false, paint);

        // 定义字体的基本属性
        paint.setStrokeWidth(textStrokeWidth);
        String text = progress + "%";
        // Text size is a sixth of the side and the baseline is half the side plus that size. For a
        // side of 240, 40px text sits at y = 160, below the centre.
        int textHeight = height / 6;
        paint.setTextSize(textHeight);
        // The x position is the centre minus half the measured width, so the text is horizontally
        // centred.
        int textWidth = (int) paint.measureText(text, 0, text.length());
        paint.setStyle(Paint.Style.FILL); // 实心

        canvas.drawText(text, width / 2 - textWidth / 2, height / 2
                + textHeight, paint);
        // 画第一句提示内容
        if (!TextUtils.isEmpty(hintText1)) {
            paint.setStrokeWidth(textStrokeWidth);
            String text1 = hintText1;
            textHeight = height / 10;
            paint.setTextSize(textHeight);
            paint.setColor(Color.WHITE);
            textWidth = (int) paint.measureText(text1, 0, text1.length());
            paint.setStyle(Paint.Style.FILL);

            canvas.drawText(text1, width / 2 - textWidth / 2, (height / 3)
                    + textHeight / 2, paint);
        }
        // 画第二句提示内容
        if (!TextUtils.isEmpty(hintText2)) {
            paint.setStrokeWidth(textStrokeWidth);
            String text2 = hintText2;
            textHeight = height / 8;
            paint.setTextSize(textHeight);
            textWidth = (int) paint.measureText(text2, 0, text2.length());
            paint.setStyle(Paint.Style.FILL);

            canvas.drawText(text2, width / 2 - textWidth / 2, (height * 3 / 4)
                    + textHeight / 2, paint);
        }
    }

    /**
     * Sets the maximum progress
     *
     * @param maxProgress
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    /**
     * Sets the progress in UI Thread
     *
     * @param progress
     */
    public void setProgress(int progress) {
        // invalidate must be called on the UI thread; it schedules onDraw with the new value.
        this.progress = progress;
        invalidate();
    }

    /**
     * Sets the progress in other thread
     *
     * @param progress
     */
    public void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        // postInvalidate queues the redraw for the UI thread, so this can be called from a worker
        // thread.
        this.postInvalidate();
    }


    public void setmTxtHint1(String mTxtHint1) {
        this.hintText1 = mTxtHint1;
    }

    public void setmTxtHint2(String mTxtHint2) {
        this.hintText2 = mTxtHint2;
    }
}
