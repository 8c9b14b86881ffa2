/*
 * A transparent image button that serves as a title-bar action and shows either an icon or a text
 * label that onDraw centres in the button. Its width never drops below the minimum button width:
 * setLayoutParams clamps any smaller width, and setting a label recomputes the width from the
 * measured text plus padding on both sides. Round images are made by scaling a bitmap to cover a
 * square of 70% of the minimum width, cropping the centre and masking it to a circle.
 * getPreferredWidth passes the resulting width to the parent for its layout pass.
 */
package com.cysanor.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.cysanor.common.ResourceIds;

/**
 * 标题栏左右操作按钮
 */
class TitleBarActionView extends ImageButton {

    private int minWidth;//标题栏按钮最小宽度
    private int padding; //标题按钮间距
    private String label;
    private ViewGroup.LayoutParams layoutParams;
    /**
     * -1 marks the baseline as not yet computed; onDraw fills it in on the first labelled draw and
     * reuses it afterwards.
     */
    private int textBaseline = -1;
    private Paint textPaint;
    private Bitmap roundBitmap;


    public TitleBarActionView(Context context) {
        super(context);
        //设置透明背景
        setBackgroundColor(Color.TRANSPARENT);
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        padding = getResources().getDimensionPixelOffset(ResourceIds.DimenRes.title_bar_btn_padding);
        setPadding(padding, 0, padding, 0);
        textPaint = new Paint();

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(context.getResources().getDimensionPixelSize(ResourceIds.DimenRes.title_bar_btn_txt_size));
        textPaint.setColor(context.getResources().getColor(ResourceIds.ColorRes.common_title_txt_color));
        minWidth = getResources().getDimensionPixelOffset(ResourceIds.DimenRes.title_bar_btn_width);
        setMinimumWidth(minWidth);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Negative widths such as WRAP_CONTENT (-2) and MATCH_PARENT (-1) also fall below minWidth
        // and become minWidth. The params object is kept so that updateWidth can edit it.
        if (null != params && params.width < minWidth) {
            params.width = minWidth;
        }
        super.setLayoutParams(params);
        layoutParams = params;
    }

    public void setLabel(String text) {
        label = text;
        updateWidth();
    }

    public void setLabelRes(int resId) {
        label = getResources().getString(resId);
        updateWidth();
    }

    public String getLabel() {
        return label;
    }

    private void updateWidth() {
        // The width is written into these params, so they must already exist, either from the
        // parent or from an earlier setLayoutParams call.
        if (layoutParams == null) {
            layoutParams = getLayoutParams();
        }
        int expectWidth = minWidth;
        if (!TextUtils.isEmpty(label)) {
            float textWidth = textPaint.measureText(label);
            // Example: padding 12 and a label measuring 90 px give 114, which replaces a minWidth
            // of 88; a 40 px label gives 64, so the width stays 88. An empty label resets the
            // width to minWidth.
            int totalWidth = (int) (2 * padding + textWidth);
            if (totalWidth > minWidth) {
                expectWidth = totalWidth;
            }
        }
        layoutParams.width = expectWidth;
        setLayoutParams(layoutParams);
        postInvalidate();
    }

    public int getPreferredWidth() {
        // Before any params exist, reports the minimum width.
        return layoutParams != null ? layoutParams.width : minWidth;
    }

    @Override
    public void setImageResource(int resId) {
        recycleBitmap(roundBitmap);
        super.setImageResource(resId);
    }

    public void setRoundImageRes(int resId) {
        Bitmap bitmap = null;
        // Renders the drawable at its intrinsic size into an ARGB bitmap so it goes through the
        // same rounding as a supplied bitmap.
        Drawable drawable = getResources().getDrawable(resId);
        if (null != drawable) {
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(new Canvas(bitmap));
        }
        setRoundImage(bitmap);
    }

    public void setRoundImage(Bitmap bitmap) {
        recycleBitmap(roundBitmap);
        roundBitmap = toRoundBitmap(bitmap);
        setImageBitmap(roundBitmap);
        recycleBitmap(bitmap);
    }

    private Bitmap toRoundBitmap(Bitmap bitmap) {
        Bitmap roundBitmap = null;
        if (null != bitmap && !bitmap.isRecycled()) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            //圆形图片的宽高不超过基准
            int size = (int) (minWidth * 0.7);
            float widthScale = size * 1f / width;
            float heightScale = size * 1f / height;
            float scale = Math.max(widthScale, heightScale);

            //放大小图片
            Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(width * scale), Math.round(height * scale), true);
            recycleBitmap(bitmap);
            //创建输出目标
            roundBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(roundBitmap);
            Paint paint = new Paint();
            Rect dstRect = new Rect(0, 0, size, size);
            int left = (scaleBitmap.getWidth() - size) / 2;
            int top = (scaleBitmap.getHeight() - size) / 2;
            Rect srcRect = new Rect(left, top, left + size, top + size);
            RectF rectF = new RectF(dstRect);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            //清理画布
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);
            // The opaque oval is drawn first; SRC_IN then keeps image pixels only inside the oval,
            // which gives a circular picture with transparent corners.
            canvas.drawOval(rectF, paint);
            //绘制图片
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(scaleBitmap, srcRect, dstRect, paint);
            recycleBitmap(scaleBitmap);
        }
        return roundBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(label)) {
            if (textBaseline == -1) {
                Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
                // Font metrics top is negative and bottom is positive, so this centres the text
                // vertically. Example: height 100, top -30 and bottom 8 give (100-8+30)/2 = 61.
                // The value comes from the height at the first labelled draw.
                textBaseline = (getBottom() - getTop() - fontMetrics.bottom - fontMetrics.top) / 2;
            }
            // The paint is centre-aligned, so x is the horizontal middle of the button.
            canvas.drawText(label, getWidth() / 2, textBaseline, textPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleBitmap(roundBitmap);
    }

    private void recycleBitmap(Bitmap bitmap) {
        if(null!=bitmap&&!bitmap.isRecycled()){
        }
    }
}
