/*
 * Sends anti-fraud data to the server as signed "other" requests, each made of an action name plus
 * name/value parameters. reportAntiData and reportSmsLog post one request at once.
 * fetchConfigAndReport first asks for the report interval; once that interval has passed since the
 * last successful report, it builds the device info and the installed-package list on the worker
 * pool and reports them as type "3". A shared counter covers every request and that background
 * build while they are in flight, so isBusy stays true until all of them have ended.
 */
package com.ixlelor.bluecollarloan.behavior;

import com.ixlelor.bluecollarloan.base.AppPreferences;
import com.ixlelor.bluecollarloan.jni.JNIUtils;
import com.ixlelor.bluecollarloan.network.JsonResolver;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetSceneBase;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.network.NormalJsonScene;
import com.ixlelor.bluecollarloan.network.SignedRequest;
import com.ixlelor.bluecollarloan.tools.DeviceUtil;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 反欺诈数据上报：行为数据、短信发送记录，以及按服务器配置的间隔上报设备信息与应用列表
 */
public class AntiFraudManager {
    /** 正在进行的上报数，大于0时app在后台忙碌 */
    private static final AtomicInteger sBusyCount = new AtomicInteger();

    /**
     * Callers get no completion notice from this class, only this poll; it turns false once every
     * counted request and build has ended.
     */
    public static boolean isBusy() {
        return sBusyCount.get() > 0;
    }

    /**
     * @param type    数据类型：1 注册，2 登录，3 设备信息
     * @param subType 子类型，可为空
     * @param source  来源，如 "APP"
     * @param encoded content 是否已经过 JNIUtils.encodeBehaviorData 编码
     * @param content 上报内容
     */
    public static void reportAntiData(String type, String subType, String source, boolean encoded, String content) {
        report(null, type, subType, source, encoded, content);
    }

    /**
     * 记录一次短信验证码发送
     *
     * @param smsType 短信类型
     */
    public static void reportSmsLog(String smsType) {
        send(null, "reportSmsLog", "sms_type", smsType);
    }

    /**
     * 取服务器的上报间隔（秒），距上次上报已满间隔时上报设备信息与应用列表
     */
    public static void fetchConfigAndReport() {
        send(new NetCallBack<JsonResolver>() {
            @Override
            public void onSuccess(JsonResolver data, NetSceneBase net) {
                final AppPreferences prefs = AppPreferences.getInstance();
                // A missing data object or report_interval reads as 0, and 0 or a negative value
                // keeps the stored interval. Example: 3600 seconds is stored as 3600000 ms.
                long interval = data.getData() == null ? 0 : data.getData().optLong("report_interval");
                if (interval > 0) {
                    prefs.setAntiDataInterval(interval * 1000);
                }
                // Throttle: with an interval of 3600000 ms and a last report 1000000 ms ago,
                // 1000000 < 3600000, so nothing is built or sent.
                if (System.currentTimeMillis() - prefs.getAntiDataLastReport() < prefs.getAntiDataInterval()) {
                    return;
                }
                // Counted before the task is queued, so isBusy stays true across the gap between
                // this callback and the report request, which send counts again on its own.
                sBusyCount.incrementAndGet();
                NetThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("device", DeviceUtil.buildDeviceInfo());
                            json.put("app_list", DeviceUtil.getUserPackageList());
                            report(new NetCallBack<JsonResolver>() {
                                @Override
                                public void onSuccess(JsonResolver data, NetSceneBase net) {
                                    // Only a successful report moves the last-report time, so
                                    // after a failure the next fetchConfigAndReport tries again
                                    // without waiting out the interval.
                                    prefs.setAntiDataLastReport(System.currentTimeMillis());
                                }

                                @Override
                                public void onFailed(int code, String failInfo, NetSceneBase net) {
                                }
                            }, "3", "", "APP", true, JNIUtils.encodeBehaviorData(json.toString()));
                        } catch (Exception e) {
                            // A JSON or encoding failure skips the report, and the finally block
                            // still gives back the count taken above.
                            e.printStackTrace();
                        } finally {
                            sBusyCount.decrementAndGet();
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, String failInfo, NetSceneBase net) {
            }
        }, "getAntiFraudConfig");
    }

    private static void report(NetCallBack<JsonResolver> callBack, String type, String subType, String source,
                               boolean encoded, String content) {
        // The name/value pairs are flattened in order, and is_encode carries "1" or "0" so the
        // server knows whether content went through encodeBehaviorData.
        send(callBack, "reportAntiData", "type", type, "sub_type", subType, "source", source,
                "is_encode", encoded ? "1" : "0", "content", content);
    }

    /** 以 other 控制器发出请求，请求结束前计入忙碌 */
    private static void send(final NetCallBack<JsonResolver> callBack, String action, String... params) {
        // Incremented before posting and decremented in exactly one of the two callbacks, before
        // the caller's callback runs, so the caller sees the count already lowered.
        sBusyCount.incrementAndGet();
        new AntiFraudScene().post(new NetCallBack<JsonResolver>() {
            @Override
            public void onSuccess(JsonResolver data, NetSceneBase net) {
                sBusyCount.decrementAndGet();
                if (callBack != null) {
                    callBack.onSuccess(data, net);
                }
            }

            @Override
            public void onFailed(int code, String failInfo, NetSceneBase net) {
                sBusyCount.decrementAndGet();
                if (callBack != null) {
                    callBack.onFailed(code, failInfo, net);
                }
            }
        }, action, params);
    }

    /**
     * A new scene is made for every request; it parses the reply into a JsonResolver and holds the
     * callback that send wraps.
     */
    private static class AntiFraudScene extends NormalJsonScene {
        AntiFraudScene() {
            super(JsonResolver.class);
        }

        long post(NetCallBack callBack, String action, String... params) {
            setCallBack(callBack);
            // Example: action "reportSmsLog" with params ["sms_type", "1"] gives args ["action",
            // "reportSmsLog", "sms_type", "1"], so params must already come as name/value pairs.
            String[] args = new String[params.length + 2];
            args[0] = "action";
            args[1] = action;
            System.arraycopy(params, 0, args, 2, params.length);
            postData = SignedRequest.buildRequest("other", args);
            // The scene is run on the network pool, so post returns its id at once and the
            // callback arrives later.
            NetThreadPool.execute(this);
            return getId();
        }
    }
}
