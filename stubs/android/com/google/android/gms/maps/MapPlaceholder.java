// Stand-in helper for the map fragments: the plain view shown where a map would be drawn.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

final class MapPlaceholder {
    private MapPlaceholder() {
    }

    /** A new pale green box with "Map" in its centre. */
    static View create(Context context) {
        FrameLayout box = new FrameLayout(context);
        box.setBackgroundColor(Color.rgb(0xDD, 0xE8, 0xD0));
        TextView label = new TextView(context);
        label.setText("Map");
        label.setTextColor(Color.DKGRAY);
        box.addView(label, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return box;
    }
}
