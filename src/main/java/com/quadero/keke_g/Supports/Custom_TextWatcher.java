/*
 * Clears an EditText whenever its text starts with a space, so a value cannot begin with one.
 */
package com.quadero.keke_g.Supports;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Validation Purpose
 */

public class Custom_TextWatcher implements TextWatcher
{
    private EditText mEditText;

    public Custom_TextWatcher(EditText e)
    {
        mEditText = e;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        if(mEditText.getText().toString().startsWith(" "))
        {
            // Setting "" fires onTextChanged again, but the empty text does not start with a
            // space, so it stops there.
            mEditText.setText("");
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    public void afterTextChanged(Editable s) {

    }
}
