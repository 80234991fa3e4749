/*
 * Draws the overlay above the camera preview. In mode 0 it draws a dimmed surround with corner
 * marks framing a centred rectangle, in mode 1 a darker full cover with a captured bitmap on top,
 * and in any other mode a fully transparent fill. All geometry comes from updateLayout, which
 * stores it and invalidates the view so onDraw runs again. The frame is centred horizontally and
 * within the area above bottomMargin.
 */
package com.talnevel.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.talnevel.welriren.R;

public class MaskView extends View {

    private int width;
    private int height;
    /**
     * Corner stroke thickness and mark length are converted from dp to pixels once, at
     * construction.
     */
    private int cornerStrokeWidth = dipToPixels(3);
    private int cornerLineLength = dipToPixels(25);
    private Paint maskPaint, cornerPaint, bitmapPaint;
    private int bottomMargin;
    private Bitmap bitmap;
    private int maskMode;
    private int maskWidth;
    private int maskHeight;
    public MaskView(Context context) {
        super(context);
        init(context);
    }

    public MaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(Color.parseColor("#000000"));
        maskPaint.setStyle(Paint.Style.FILL);
        // Alpha 100 of 255 gives a semi-transparent black; onDraw resets the alpha for each mode
        // because one paint is shared.
        maskPaint.setAlpha(100);
        cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cornerPaint.setAlpha(255);
        cornerPaint.setColor(getResources().getColor(R.color.takePicButton));
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cornerPaint.setAlpha(255);
    }

    public void setCornerLineColor(int color) {
        cornerPaint.setColor(color);
    }

    /**
     * Values are stored unchanged, and invalidate schedules onDraw, which derives the offsets.
     */
    public void updateLayout(int width, int height, int maskWidth, int maskHeight, int bottomMargin, int maskMode, Bitmap bitmap){
        this.width = width ;
        this.height = height;
        this.bottomMargin = bottomMargin ;
        this.bitmap = bitmap ;
        this.maskMode = maskMode;
        this.maskWidth = maskWidth;

        this.maskHeight = maskHeight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until the first updateLayout both sizes are 0 and nothing is drawn.
        if(maskHeight ==0 && maskWidth ==0){
            return;
        }
        //使mask的方向与屏幕方向一致
        if( height > width && maskHeight < maskWidth ||  height < width && maskHeight > maskWidth){
            // If the mask's orientation differs from the view's, its sides are swapped in the
            // fields themselves: a 1296x810 mask on a 1080x1920 view becomes 810x1296.
            int temp = maskHeight ;
            maskHeight = maskWidth ;
            maskWidth = temp ;
        }
        // h is the top edge and w the left edge of the frame. For 1080x1920 with mask 810x1296 and
        // bottomMargin 168, that gives h = 228 and w = 135. The four dim rectangles cover the area
        // above, right of, below and left of the frame.
        int h = (height - maskHeight-bottomMargin)/2;
        int w = (width-maskWidth)/2;

        Log.d("MaskView", "onDraw: width=" + width + " height=" + height + " marginBottom=" + bottomMargin);
        Log.d("MaskView", "onDraw: maskWidth=" + maskWidth + " maskHeight=" + maskHeight);
        Log.d("MaskView", "onDraw: h=" + h + " w=" + w);

        if(maskMode == 0){
            maskPaint.setAlpha(100);
            //top bg
            canvas.drawRect(0, 0, width, h, maskPaint);
            //right bg
            canvas.drawRect(width - w, h, width, height - h - bottomMargin, maskPaint);
            //bottom bg
            canvas.drawRect(0, height - h - bottomMargin, width, height , maskPaint);
            //left bg
            canvas.drawRect(0, h, w, maskHeight+h, maskPaint);

            //top-left horizontal
            canvas.drawRect(w, h - cornerStrokeWidth, w + cornerLineLength, h, cornerPaint);
            //top-left vertical
            canvas.drawRect(w - cornerStrokeWidth, h - cornerStrokeWidth, w, h + cornerLineLength, cornerPaint);
            //top-right horizontal
            canvas.drawRect(maskWidth + w - cornerLineLength, h - cornerStrokeWidth, maskWidth + w, h, cornerPaint);
            //top-right vertical
            canvas.drawRect(maskWidth + w, h - cornerStrokeWidth, maskWidth + w + cornerStrokeWidth, h + cornerLineLength, cornerPaint);

            //bottom-left horizontal
            canvas.drawRect(w - cornerStrokeWidth, h+maskHeight, w + cornerLineLength, h+maskHeight + cornerStrokeWidth, cornerPaint);
            //bottom-left vertical
            canvas.drawRect(w - cornerStrokeWidth, h+maskHeight-cornerLineLength, w, h+maskHeight, cornerPaint);

            //bottom-right horizontal
            canvas.drawRect(maskWidth +w - cornerLineLength,h+maskHeight,maskWidth+w+cornerStrokeWidth,h+maskHeight+cornerStrokeWidth,cornerPaint);
            //bottom-right vertical
            canvas.drawRect(maskWidth + w, h+maskHeight- cornerLineLength, maskWidth +w+cornerStrokeWidth, h+maskHeight, cornerPaint);

        }else if(maskMode == 1){
            // Preview mode uses a darker cover, alpha 200.
            maskPaint.setAlpha(200);
            // When the bitmap does not fit, the offsets come from a box two thirds of the view and
            // the bitmap is scaled to two thirds of its own size. On 1080x1920 with bottomMargin
            // 168 the box is 720x1280, giving left 180 and top (1920-1280-168)/2 = 236.
            if(h<=0||w<=0) {
                h = maskHeight = height * 2 / 3  ;
                w = maskWidth = width *2 / 3 ;
                h = (height - h - bottomMargin) / 2;
                w = (width - w) / 2;
                Matrix matrix = new Matrix();
                matrix.setScale(2f / 3, 2f / 3);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            canvas.drawRect(0, 0, width, height , maskPaint);
            canvas.drawBitmap(bitmap, w, h, bitmapPaint);
        }else{
            // Alpha 0 makes the no-mask mode draw nothing visible over the preview.
            maskPaint.setAlpha(0);
            canvas.drawRect(0, 0, width, height , maskPaint);
        }

        super.onDraw(canvas);
    }

    /**
     * The int cast rounds the pixel value down.
     */
    private int dipToPixels(final int dip) {
        return toPixelsFromDip(dip);
    }

    private int toPixelsFromDip(final int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }

}
