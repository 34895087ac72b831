// Small replacement for the hbb20 CountryCodePicker: a Spinner over a short list of countries (name and dialling code), Nigeria +234 first and selected.
package com.hbb20;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Usable from a layout. Each drop-down entry reads like "Nigeria (+234)" and the closed picker shows
 * only the chosen code ("+234"), leaving the row's room to the phone field; the user picks another country
 * the way any Spinner is used (open it and tap an entry, or setSelection(position)).
 * Positions: 0 Nigeria +234, 1 Ghana +233, 2 Cameroon +237, 3 Kenya +254, 4 South Africa +27,
 * 5 Saudi Arabia +966, 6 United Kingdom +44, 7 United States +1, 8 India +91.
 */
public class CountryCodePicker extends Spinner {
    private static final String[] NAMES = {
            "Nigeria", "Ghana", "Cameroon", "Kenya", "South Africa",
            "Saudi Arabia", "United Kingdom", "United States", "India"};
    private static final String[] CODES = {
            "234", "233", "237", "254", "27",
            "966", "44", "1", "91"};

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        String[] labels = new String[NAMES.length];
        for (int i = 0; i < NAMES.length; i++) {
            labels[i] = NAMES[i] + " (+" + CODES[i] + ")";
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                context, android.R.layout.simple_spinner_item, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText("+" + CODES[position]);
                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
        setSelection(0);
    }

    /** The selected country's dialling code with a leading "+", e.g. "+234". */
    public String getSelectedCountryCodeWithPlus() {
        int position = getSelectedItemPosition();
        if (position < 0 || position >= CODES.length) {
            position = 0;
        }
        return "+" + CODES[position];
    }
}
