package com.quadero.keke_g.Loader;

/**
 * Single-method interface, so a lambda or anonymous class can implement it.
 */
public interface InvalidateListener {
    /**
     * You have to update the UI of the loader in this method
     * i.e, implement the redraw in this method
     * if you don't implement the redraw in this method the
     * loader won't appear on the screen.
     */
    void reDraw();
}
