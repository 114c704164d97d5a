/*
 * Builds a copy of a bitmap with chosen corners rounded, for Glide: transform fills a path over a
 * shader of the source, and radii turns the corner type into the eight values that path needs.
 * getId puts radius, margin and corner type into the key, so instances that differ in any of them
 * give different ids.
 */
package com.leo.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Rounds the corners named by the corner type with the given radius in px. The picture is drawn
 * inset by margin px on every side; the rest stays transparent. The size does not change.
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    private final int radius;
    private final int margin;
    private final ImageConfig.CornerType cornerType;

    public RoundedCornersTransformation(Context context, int radius, int margin, ImageConfig.CornerType cornerType) {
        super(context);
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int width = source.getWidth();
        int height = source.getHeight();

        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints the source at its own coordinates, so the margin does not shrink the
        // picture; it only leaves that many pixels on each side outside the path, and those are
        // not painted.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Path path = new Path();
        // With margin 10 on a 100 x 80 bitmap the rectangle runs from 10,10 to 90,70, and the
        // rounded corners are cut from that smaller rectangle.
        path.addRoundRect(new RectF(margin, margin, width - margin, height - margin), radii(), Path.Direction.CW);
        canvas.drawPath(path, paint);
        return bitmap;
    }

    /**
     * x and y radius for top-left, top-right, bottom-right and bottom-left, as Path expects.
     */
    private float[] radii() {
        float r = radius;
        float tl = 0, tr = 0, br = 0, bl = 0;
        // Corners the case does not name keep radius 0 and stay square; for example, TOP sets tl
        // and tr to r and leaves br and bl at 0.
        switch (cornerType) {
            case ALL:
                tl = tr = br = bl = r;
                break;
            case TOP_LEFT:
                tl = r;
                break;
            case TOP_RIGHT:
                tr = r;
                break;
            case BOTTOM_LEFT:
                bl = r;
                break;
            case BOTTOM_RIGHT:
                br = r;
                break;
            case TOP:
                tl = tr = r;
                break;
            case BOTTOM:
                bl = br = r;
                break;
            case LEFT:
                tl = bl = r;
                break;
            case RIGHT:
                tr = br = r;
                break;
            case OTHER_TOP_LEFT:
                tr = br = bl = r;
                break;
            case OTHER_TOP_RIGHT:
                tl = br = bl = r;
                break;
            case OTHER_BOTTOM_LEFT:
                tl = tr = br = r;
                break;
            case OTHER_BOTTOM_RIGHT:
                tl = tr = bl = r;
                break;
            case DIAGONAL_FROM_TOP_LEFT:
                tl = br = r;
                break;
            case DIAGONAL_FROM_TOP_RIGHT:
                tr = bl = r;
                break;
        }
        // Each corner is given twice, once as its x radius and once as its y radius, so every
        // rounded corner is a quarter circle of radius r.
        return new float[]{tl, tl, tr, tr, br, br, bl, bl};
    }

    @Override
    public String getId() {
        // name() is called on cornerType, so a null corner type fails here as it already would in
        // radii.
        return "RoundedCornersTransformation(radius=" + radius + ", margin=" + margin
                + ", cornerType=" + cornerType.name() + ")";
    }
}
