/*
 * Fills the SMS verification screen's code field from incoming texts. For each received broadcast
 * with extras, it parses the first PDU as an SMS, and if the displayed sender contains either of
 * two sender tags and the verification screen's static flag is set, it writes the message into
 * that screen's static code field.
 */
package com.quadero.keke_g.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.gsm.SmsMessage;

import com.quadero.keke_g.Activity.sms_code_verify_Activity;

public class MessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();

        if (extras != null) {
            Object[] pdus = (Object[]) extras.get("pdus");
            SmsMessage smsms = SmsMessage.createFromPdu((byte[]) pdus[0]);
            System.out.println("cabxi sms recieved"+smsms.getMessageBody() + smsms.getOriginatingAddress());
            if(smsms.getDisplayOriginatingAddress().contains("DM-KACSMS")  || smsms.getDisplayOriginatingAddress().contains("IX-KACSMS"))
            {
                System.out.println("cabxy sms recieved"+smsms.getMessageBody());
                if(sms_code_verify_Activity.isVerifyactivityopened) {
                    // The whole message body is set, not a code taken out of it.
                    sms_code_verify_Activity.smscode.setText(smsms.getMessageBody());
                }
            }
        }
    }

}
