/*
 * Records how the user fills text fields and assembles the JSON used for anti-fraud reports.
 * bindFocusListenerWithMd5 attaches a focus listener to a field: gaining focus stores the time and
 * the text length, and losing focus turns them, the end time and the current text into one record,
 * replaces behaviorInfo with it and notifies every registered listener. The build helpers pair
 * names with strings or arrays, and buildReportJson joins device info, an operations list and an
 * extend object into the string to send. A single shared instance holds behaviorInfo and the
 * listener list.
 */
package com.ixlelor.bluecollarloan.behavior;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.ixlelor.bluecollarloan.tools.DeviceUtil;
import com.ixlelor.bluecollarloan.tools.MD5;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入行为数据：记录输入框每次获得到失去焦点的时间和内容，并拼装反欺诈上报数据
 */
public class BehaviorDataBuilder {

    /**
     * Called after each blur of a bound field with the shared builder, so getBehaviorInfo at that
     * moment returns the new record.
     */
    public interface ConfigChangeListener {
        void onChanged(BehaviorDataBuilder builder);
    }

    private static BehaviorDataBuilder sInstance;
    /**
     * Copy-on-write, so a listener may add or remove listeners inside onChanged while the notify
     * loop is iterating.
     */
    private final List<ConfigChangeListener> listeners = new CopyOnWriteArrayList<ConfigChangeListener>();
    /** 最近一次变化，{字段名: 记录} */
    private JSONObject behaviorInfo = new JSONObject();

    public static synchronized BehaviorDataBuilder getInstance() {
        if (sInstance == null) {
            sInstance = new BehaviorDataBuilder();
        }
        return sInstance;
    }

    public void addListener(ConfigChangeListener listener) {
        // A listener already registered is not added again, so it is notified once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConfigChangeListener listener) {
        listeners.remove(listener);
    }

    public JSONObject getBehaviorInfo() {
        return behaviorInfo;
    }

    public void bindFocusListener(Activity activity, String key, EditText editText) {
        // Content is stored as plain text.
        bindFocusListenerWithMd5(activity, key, editText, false);
    }

    /**
     * 失去焦点时记下 {start_time, end_time, start_len, end_len, content}（秒），content 按需取MD5，然后通知监听者
     */
    public void bindFocusListenerWithMd5(Activity activity, final String key, final EditText editText, final boolean md5) {
        if (editText == null) {
            return;
        }
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Each bound field gets its own listener instance, so the focus time and start length
            // are kept per field.
            private long focusTime;
            private int startLen;

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String text = editText.getText().toString();
                if (hasFocus) {
                    // Seconds. A blur with no earlier focus leaves focusTime and startLen at 0 in
                    // the record.
                    focusTime = System.currentTimeMillis() / 1000;
                    startLen = text.length();
                    return;
                }
                try {
                    JSONObject record = new JSONObject();
                    record.put("start_time", focusTime);
                    record.put("end_time", System.currentTimeMillis() / 1000);
                    record.put("start_len", startLen);
                    record.put("end_len", text.length());
                    // Example: typing "abc" into an empty field focused at 100 s and left at 112 s
                    // gives start_time 100, end_time 112, start_len 0, end_len 3.
                    record.put("content", md5 ? MD5.getMessageDigest(text) : text);
                    behaviorInfo = new JSONObject().put(key, record);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On failure behaviorInfo keeps its previous record and no listener is
                    // notified.
                    return;
                }
                for (ConfigChangeListener listener : listeners) {
                    listener.onChanged(BehaviorDataBuilder.this);
                }
            }
        });
    }

    public JSONObject getDeviceInfo() {
        return DeviceUtil.buildDeviceInfo();
    }

    /** 由键值对组成的对象 */
    public JSONObject buildParams(String... keyValues) {
        JSONObject obj = new JSONObject();
        try {
            // Steps two at a time; a trailing key with no value is dropped, e.g. ("a", "1", "b")
            // gives {"a":"1"}.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                obj.put(keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public JSONObject buildAccountParams(JSONArray events, JSONArray passwd, JSONArray mobile, JSONArray smsCode, JSONArray imgCode) {
        return buildArrays("event", events, "passwd", passwd, "mobile", mobile, "sms_code", smsCode, "imgcode", imgCode);
    }

    public JSONObject buildSmsParams(JSONArray mobile, JSONArray smsCode) {
        return buildArrays("mobile", mobile, "sms_code", smsCode);
    }

    public JSONObject buildPasswordParams(JSONArray passwd, JSONArray payPwd) {
        return buildArrays("passwd", passwd, "pay_pwd", payPwd);
    }

    /** 把键值对加入一次操作的数据，返回操作列表 */
    public JSONArray buildOperations(JSONObject operation, String... keyValues) {
        // The passed operation object itself is changed and then wrapped, as the only element, in
        // a new array.
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                operation.put(keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONArray().put(operation);
    }

    public String buildReportJson(JSONObject deviceInfo, JSONArray operations, JSONObject extend) {
        JSONObject obj = new JSONObject();
        try {
            // With org.json, a null value for any of these leaves that key out of the object.
            obj.put("device", deviceInfo);
            obj.put("operations", operations);
            obj.put("extend", extend);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    private JSONObject buildArrays(Object... keyValues) {
        JSONObject obj = new JSONObject();
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                // Keys must be Strings; a non-String key throws ClassCastException, which this
                // catch does not handle.
                obj.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
