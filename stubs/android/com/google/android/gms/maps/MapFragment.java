// Stand-in for Google Play services' MapFragment (framework android.app.Fragment): shows a plain placeholder view and hands out its one GoogleMap.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Usable as the class of a layout's fragment tag (framework fragment manager). onCreateView
 * returns a new placeholder view each time. The GoogleMap exists from construction: getMap()
 * returns it at once.
 */
public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return MapPlaceholder.create(inflater.getContext());
    }

    public GoogleMap getMap() {
        return map;
    }
}
