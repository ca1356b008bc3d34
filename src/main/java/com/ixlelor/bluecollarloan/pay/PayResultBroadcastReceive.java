/*
 * Delivers pay-result broadcasts to a listener: the constructor registers the receiver on the
 * application context for the given action, and each broadcast is passed on as a result code and
 * message.
 */
package com.ixlelor.bluecollarloan.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

import com.ixlelor.bluecollarloan.base.BaseApp;

//专门接受支付结果广播
public class PayResultBroadcastReceive extends BroadcastReceiver {
    public interface PayResultListener {
        void onPayResult(int result, String errMessage);
    }

    private PayResultListener listener;

    public PayResultBroadcastReceive(@NonNull String action, PayResultListener listener) {
        IntentFilter intentFilter = new IntentFilter(action);
        BaseApp.getInstance().registerReceiver(this, intentFilter);
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null)
            listener.onPayResult(intent.getIntExtra("wx_pay_result_code", -1), intent.getStringExtra(
                    "wx_pay_result_str"));
    }

    /**
     * Must be called exactly once to release the app-level registration, because a second
     * unregisterReceiver call throws.
     */
    public void unregister() {
        listener = null;
        BaseApp.getInstance().unregisterReceiver(this);
    }
}
