package com.ixlelor.bluecollarloan.ui.login;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

/**
 * Sends remainingSeconds as msg.what about once a second, decrementing after each send.
 */
public class CountDownThread extends Thread {

    private int remainingSeconds;
    private Handler handler;
    private volatile boolean stopped = false;

    public CountDownThread(@NonNull Handler handler, int countDownSeconds) {
        remainingSeconds = countDownSeconds;
        this.handler = handler;
    }

    @Override
    public void run() {
        super.run();
        // The loop ends once the count is below zero (0 is the last value sent) or cancel has been
        // called.
        while (remainingSeconds >= 0 && !stopped) {
            if (handler == null)
                break;

            Message msg = Message.obtain();
            msg.what = remainingSeconds;
            handler.sendMessage(msg);
            remainingSeconds--;
            try {
                // Interrupts are swallowed, so only the loop condition or a null handler ends the
                // thread; cancel takes effect within a second.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
    }

    public void setRemainingSeconds(int seconds) {
        remainingSeconds = seconds;
    }

    public void cancel() {
        stopped = true;
    }
}
