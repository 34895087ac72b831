package com.quadero.keke_g.Activity;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * FrameLayout placed around the map view by CustomMapFragment. Every touch that reaches the map
 * is first reported to the drag listener (MainActivity hides its buttons on ACTION_MOVE and
 * geocodes the map centre on ACTION_UP) and then passed on unchanged, so the map still pans and
 * zooms as usual.
 */
public class MapWrapperLayout extends FrameLayout {

    /**
     * Receives every touch event that reaches the map, before the map handles it.
     */
    public interface OnDragListener {
        void onDrag(MotionEvent motionEvent);
    }

    private OnDragListener mOnDragListener;

    public MapWrapperLayout(Context context) {
        super(context);
    }

    /**
     * Reports the event to the drag listener, if one is set, then dispatches it to the children
     * as FrameLayout normally would.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mOnDragListener != null) {
            mOnDragListener.onDrag(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Sets the listener told about every touch; null removes it. This overloads
     * View.setOnDragListener(View.OnDragListener), which is about drag-and-drop and is left alone.
     */
    public void setOnDragListener(OnDragListener mOnDragListener) {
        this.mOnDragListener = mOnDragListener;
    }
}
