/*
 * Supplies a fragment whose view is just the inflated frag_newbooking layout; it keeps no state
 * and sets no listeners, so everything on screen comes from the layout itself.
 */
package com.quadero.keke_g.Fragments;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadero.keke_g.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NewRideFragment extends Fragment{


    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.frag_newbooking,
                container, false);


        return rootView;}



}
