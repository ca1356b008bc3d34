/*
 * On every broadcast it is registered for, recomputes the image-scale preference through
 * AppPreferences.updateImageScale; the intent's contents are ignored.
 */
package com.ixlelor.bluecollarloan.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlelor.bluecollarloan.base.AppPreferences;

public class NetChangeBroadcastReceiver extends BroadcastReceiver {
    public NetChangeBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppPreferences.updateImageScale(context);
    }
}
