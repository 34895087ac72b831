/*
 * Supplies a fragment whose view is just the inflated frag_car_types layout, attached to the
 * container by the fragment manager rather than by the inflater; it keeps no state and wires no
 * listeners.
 */
package com.quadero.keke_g.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadero.keke_g.R;

public class CarType_Fragment extends Fragment{

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView=inflater.inflate(R.layout.frag_car_types,container,false);

        return rootView;
    }

}
