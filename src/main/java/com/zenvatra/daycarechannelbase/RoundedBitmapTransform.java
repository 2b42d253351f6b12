/*
 * A Picasso transformation that turns an image into a circle with a solid ring of the given color
 * around it. It draws a full disc in the border color on a square canvas the size of the shorter
 * side. The image is then painted through a shader into a slightly smaller inset circle on top,
 * and the source bitmap is recycled. The border width is fixed at 2dp, converted with the
 * application's display metrics.
 */
package com.zenvatra.daycarechannelbase;

import android.graphics.Bitmap;
import com.squareup.picasso.Transformation;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.TypedValue;

public class RoundedBitmapTransform implements Transformation {
    int color;
    /**
     * Converts 2dp to pixels once per instance; for example it gives 4 px on a density-2 screen.
     */
    float borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, DaycareApplication.getInstance().getResources().getDisplayMetrics());

    public RoundedBitmapTransform(int color) {
        this.color = color;
    }

    // Crops the source to a circle drawn over a filled circle of the border color
    @Override
    public Bitmap transform(Bitmap source) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The shader is not offset, so on a non-square source the circle shows the top-left
        // minSide square and not the center.
        paint.setShader(new BitmapShader(source, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR));
        int minSide = Math.min(source.getWidth(), source.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(minSide, minSide, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint borderPaint = new Paint();
        borderPaint.setColor(color);
        // A corner radius of half the side turns the rounded rectangle into a full circle.
        // Example: with minSide 100 and a border of 4 px, the disc spans 0 to 100 and the image
        // circle spans 2 to 98 with radius 48, leaving a 2 px ring.
        canvas.drawRoundRect(new RectF(0, 0, minSide, minSide), minSide / 2, minSide / 2, borderPaint);
        canvas.drawRoundRect(new RectF(borderWidth / 2, borderWidth / 2, minSide - borderWidth / 2, minSide - borderWidth / 2),
                (minSide - borderWidth) / 2, (minSide - borderWidth) / 2, paint);
        // Picasso expects the source to be recycled whenever a different bitmap is returned.
        if (source != bitmap) {
            source.recycle();
        }
        return bitmap;
    }

    @Override
    public String key() {
        // Picasso adds this string to its cache key to tell transformed results apart.
        return "rounded";
    }
}
