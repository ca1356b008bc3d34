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
    private boolean stopped = false;

    public CountDownThread(@NonNull Handler handler, int countDownSeconds) {
        remainingSeconds = countDownSeconds;
        this.handler = handler;
    }

    @Override
    public void run() {
        super.run();
        // The loop runs until both the count is below zero and cancel has been called. Past zero
        // it keeps sending negative values.
        while (remainingSeconds >= 0 || !stopped) {
            if (handler == null)
                break;

            Message msg = Message.obtain();
            msg.what = remainingSeconds;
            handler.sendMessage(msg);
            remainingSeconds--;
            try {
                // Interrupts are swallowed, so only the loop condition or a null handler ends the
                // thread.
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
