// Stand-in for the Facebook SDK's ShareButton: a plain button that holds the ShareContent given to it (a click shares nothing).
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.share.model.ShareContent;

/** Usable from a layout. Shows "Share" unless the layout gives a text. */
public class ShareButton extends Button {
    private ShareContent shareContent;

    public ShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText() == null || getText().length() == 0) {
            setText("Share");
        }
    }

    public void setShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
    }

    public ShareContent getShareContent() {
        return shareContent;
    }
}
