/*
 * Base for shapes drawn on a Canvas: each instance owns one anti-aliased Paint, the setters change
 * its color, alpha, stroke width and style, and subclasses draw with it.
 */
package com.quadero.keke_g.Loader;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class GraphicObject {
    protected Paint paint;

    public GraphicObject() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    public void setWidth(float width) {
        paint.setStrokeWidth(width);
    }

    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
    }

    public abstract void draw(Canvas canvas);
}
