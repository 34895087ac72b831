package com.quadero.keke_g.Supports;

import android.content.Context;
import android.widget.TextView;

/**
 * Count badge view. CurrentPlanActivity only declares a field of this type and never makes one,
 * so it is a plain TextView.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
    }
}
