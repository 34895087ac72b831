package com.quadero.keke_g.Loader;

import android.graphics.Canvas;
import android.graphics.PointF;

/**
 * A loader drawing: it is given a size, builds its graphic objects and animation for that
 * size, draws itself on a canvas, and asks to be redrawn through its InvalidateListener on
 * every animation frame.
 */
public abstract class LoaderView {

    /** Size used until setSize is called. */
    protected static final int DEFAULT_SIZE = 150;

    protected int width = DEFAULT_SIZE;
    protected int height = DEFAULT_SIZE;
    protected PointF center = new PointF(DEFAULT_SIZE / 2f, DEFAULT_SIZE / 2f);
    protected InvalidateListener invalidateListener;

    /** Sets the drawing size, then builds the objects and starts the animation for it. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        this.center = new PointF(width / 2f, height / 2f);
        initializeObjects();
        setUpAnimation();
    }

    /** The listener whose reDraw is called on every animation frame. */
    public void setInvalidateListener(InvalidateListener invalidateListener) {
        this.invalidateListener = invalidateListener;
    }

    /** Stops the animation and forgets the listener (the view showing the loader is gone). */
    public void onDetach() {
        invalidateListener = null;
    }

    /** Asks the listener, if any, to redraw. */
    protected void requestRedraw() {
        InvalidateListener listener = invalidateListener;
        if (listener != null) {
            listener.reDraw();
        }
    }

    /** Builds the graphic objects for the current size. */
    protected abstract void initializeObjects();

    /** Starts the animation that moves the objects. */
    protected abstract void setUpAnimation();

    /** Draws the loader in its current state. */
    public abstract void draw(Canvas canvas);
}
