// Small replacement for stfalcon's SmsVerifyCatcher: between onStart and onStop it listens for incoming SMS and hands each message body to the listener.
package com.stfalcon.smsverifycatcher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * onStart registers a receiver on the activity for "android.provider.Telephony.SMS_RECEIVED";
 * onStop unregisters it. For each broadcast the "pdus" extra (an array of byte[]) is decoded with
 * SmsMessage.createFromPdu(pdu, intent's "format" extra), and each decoded message body is handed
 * to the listener on the main thread, in PDU order. It asks for no permission itself, so
 * onRequestPermissionsResult has nothing to do.
 */
public class SmsVerifyCatcher {
    static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    private final Activity activity;
    private final OnSmsCatchListener<String> listener;
    private BroadcastReceiver receiver;

    public SmsVerifyCatcher(Activity activity, OnSmsCatchListener<String> listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void onStart() {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                deliver(intent);
            }
        };
        IntentFilter filter = new IntentFilter(SMS_RECEIVED);
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }

    public void onStop() {
        if (receiver == null) {
            return;
        }
        try {
            activity.unregisterReceiver(receiver);
        } catch (IllegalArgumentException alreadyGone) {
            // not registered any more
        }
        receiver = null;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    private void deliver(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        Object pdus = extras.get("pdus");
        if (!(pdus instanceof Object[])) {
            return;
        }
        String format = intent.getStringExtra("format");
        for (Object pdu : (Object[]) pdus) {
            if (!(pdu instanceof byte[])) {
                continue;
            }
            SmsMessage message;
            try {
                message = SmsMessage.createFromPdu((byte[]) pdu, format);
            } catch (RuntimeException badPdu) {
                continue;
            }
            if (message == null) {
                continue;
            }
            String body = message.getMessageBody();
            if (body != null) {
                listener.onSmsCatch(body);
            }
        }
    }
}
