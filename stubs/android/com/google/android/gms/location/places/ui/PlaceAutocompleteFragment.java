// Stand-in for Google Play services' place search box (framework Fragment): a text field and a Search button that look the text up with the platform Geocoder.
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.List;

/**
 * Usable as the class of a layout's fragment tag (framework fragment manager). Its view is a
 * horizontal row: an EditText and a Button labelled "Search". A click on the button looks the
 * trimmed text up on the calling thread with new Geocoder(getActivity()).getFromLocationName(text, 1).
 * The first address that has a latitude and longitude becomes the Place handed to the listener
 * (address text: its address lines joined with ", ", else its feature name, else null), and the
 * field then shows that address. Empty text, no usable address, or a lookup error (IOException,
 * IllegalArgumentException) gives onError(Status) instead. Bounds bias and filter are not kept.
 */
public class PlaceAutocompleteFragment extends Fragment {
    private PlaceSelectionListener listener;
    private EditText input;

    public PlaceAutocompleteFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);

        input = new EditText(context);
        input.setHint("Search");
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        row.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        Button search = new Button(context);
        search.setText("Search");
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(input.getText().toString().trim());
            }
        });
        row.addView(search, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    public void setBoundsBias(LatLngBounds bounds) {
    }

    public void setFilter(AutocompleteFilter filter) {
    }

    private void search(String text) {
        PlaceSelectionListener target = listener;
        if (target == null) {
            return;
        }
        if (text.length() == 0) {
            target.onError(new Status());
            return;
        }
        List<Address> found;
        try {
            found = new Geocoder(getActivity()).getFromLocationName(text, 1);
        } catch (IOException | IllegalArgumentException e) {
            target.onError(new Status());
            return;
        }
        if (found != null) {
            for (Address address : found) {
                if (address != null && address.hasLatitude() && address.hasLongitude()) {
                    FoundPlace place = new FoundPlace(
                            new LatLng(address.getLatitude(), address.getLongitude()), addressText(address));
                    if (place.address != null) {
                        input.setText(place.address);
                    }
                    target.onPlaceSelected(place);
                    return;
                }
            }
        }
        target.onError(new Status());
    }

    private static String addressText(Address address) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            String line = address.getAddressLine(i);
            if (line == null || line.length() == 0) {
                continue;
            }
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(line);
        }
        if (text.length() > 0) {
            return text.toString();
        }
        return address.getFeatureName();
    }

    private static final class FoundPlace implements Place {
        final LatLng latLng;
        final String address;

        FoundPlace(LatLng latLng, String address) {
            this.latLng = latLng;
            this.address = address;
        }

        @Override
        public LatLng getLatLng() {
            return latLng;
        }

        @Override
        public CharSequence getAddress() {
            return address;
        }
    }
}
