/*
 * Lets a page pick one system contact. doEvent reads the page's callback name and opens the
 * contact picker, and onActivityResult turns the chosen entry into a result object sent back under
 * that name. The callback name field links the two steps.
 */
package com.ixlelor.bluecollarloan.view.webview.callback;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixlelor.bluecollarloan.base.AppLogger;
import com.ixlelor.bluecollarloan.view.webview.CustomWebView;
import com.ixlelor.bluecollarloan.weex.WXPageActivity;

import org.json.JSONObject;

/**
 * 选择系统联系人，结果 {retmsg,retcode,data:{contactName,contactNum}} 回调给H5
 */
public class ChooseContactsEvent extends WebViewCallback {
    /**
     * Set in doEvent and read in onActivityResult. It stays null if the JSON fails to parse, and
     * is empty when the key is absent.
     */
    private String mCallBackName;

    public ChooseContactsEvent(@NonNull CustomWebView view) {
        super(view);
    }

    @Override
    public void doEvent() {
        try {
            // If parsing throws, the picker is never opened and the page gets no reply at all.
            mCallBackName = new JSONObject(mJsonString).optString("callBackName");
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI));
        } catch (Exception e) {
            AppLogger.logError("chooseContacts----->", "type_caught_exception", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            JSONObject jsonObject = new JSONObject();
            // A cancelled pick or a null intent becomes two empty strings, which sends it to the
            // fail branch.
            String[] contact = resultCode == Activity.RESULT_OK && data != null
                    ? WXPageActivity.getChooseContact(mActivity, data.getData()) : new String[]{"", ""};
            // Fails only when both the name and the number are empty. A contact with a name but no
            // number still reports retcode 0.
            if (!(TextUtils.isEmpty(contact[0]) && TextUtils.isEmpty(contact[1]))) {
                jsonObject.put("retmsg", "success");
                jsonObject.put("retcode", "0");
                JSONObject usr = new JSONObject();
                usr.put("contactName", contact[0]);
                usr.put("contactNum", contact[1]);
                jsonObject.put("data", usr);
            } else {
                jsonObject.put("retmsg", "fail");
                jsonObject.put("retcode", "1");
            }
            loadCallback(mCallBackName, jsonObject);
        } catch (Exception e) {
            AppLogger.logError("chooseContacts----->", "type_caught_exception", e);
        }
    }
}
