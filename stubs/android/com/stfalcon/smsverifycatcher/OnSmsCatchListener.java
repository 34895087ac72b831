// Small replacement for stfalcon's OnSmsCatchListener: told the body of each incoming SMS.
package com.stfalcon.smsverifycatcher;

public interface OnSmsCatchListener<T> {
    void onSmsCatch(String message);
}
