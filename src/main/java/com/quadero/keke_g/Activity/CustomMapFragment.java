package com.quadero.keke_g.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * The home-screen map (the mapView fragment of activity_main). It is a SupportMapFragment whose
 * view is wrapped in a MapWrapperLayout, so MainActivity can follow the user's drags on the map
 * through setOnDragListener. getView() returns the wrapper; getMapAsync is inherited.
 */
public class CustomMapFragment extends SupportMapFragment {

    private MapWrapperLayout mMapWrapperLayout;
    private MapWrapperLayout.OnDragListener mOnDragListener;

    /**
     * Lets SupportMapFragment build the map view, then returns it inside a new MapWrapperLayout
     * that already carries any listener set before the view existed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);

        Context context = inflater != null ? inflater.getContext() : getActivity();
        mMapWrapperLayout = new MapWrapperLayout(context);
        if (mapView != null) {
            mMapWrapperLayout.addView(mapView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mMapWrapperLayout.setOnDragListener(mOnDragListener);
        return mMapWrapperLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMapWrapperLayout = null;
    }

    /**
     * Sets the listener told about every touch on the map (null removes it). It may be called
     * before or after the view is created, and it carries over to a view created later.
     */
    public void setOnDragListener(MapWrapperLayout.OnDragListener onDragListener) {
        mOnDragListener = onDragListener;
        if (mMapWrapperLayout != null) {
            mMapWrapperLayout.setOnDragListener(onDragListener);
        }
    }
}
