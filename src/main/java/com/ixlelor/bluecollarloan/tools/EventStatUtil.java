/*
 * Sends a named event, with an optional label and a count of 1, to StatService. It skips the event
 * when no application instance exists or the name is empty.
 */
package com.ixlelor.bluecollarloan.tools;

import android.text.TextUtils;

import com.baidu.mobstat.StatService;
import com.ixlelor.bluecollarloan.base.BaseApp;

public class EventStatUtil {

    public static void reportEvent(String eventName, String eventLable) {
        BaseApp app = BaseApp.getInstance();
        if (app == null || TextUtils.isEmpty(eventName)) {
            return;
        }

        StatService.onEvent(app, eventName, eventLable, 1);
    }
}
