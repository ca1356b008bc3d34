/*
 * Hosts a Weex page and relays system contact picks back to it. onCreate reads a JSON description
 * of a Weex script from the launching Intent and copies its fields into a WeexJsInfo. It then
 * places a WeexFragment carrying that info and the page key into the container. When a contact
 * pick returns, onActivityResult reads the chosen contact through getChooseContact and sends one
 * success or fail JSON object to the callback registered with setOnPickContactCallBack. If no
 * callback is set when the result arrives, the result is dropped.
 */
package com.ixlelor.bluecollarloan.weex;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.BaseActivity;
import com.ixlelor.bluecollarloan.weex2.WeexJsInfo;
import com.ixlelor.bluecollarloan.tools.DialogUtils;
import com.ixlelor.bluecollarloan.tools.EventStatUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPageActivity extends BaseActivity {


    private WeexJsInfo weexJsBean;
    private String weexJsonStr;
    private String key;
    private WeexFragment weexFragement;
    private FragmentTransaction fragmentTransaction;
    /**
     * Stays null until setOnPickContactCallBack is called, and pick results are only delivered
     * while it is set.
     */
    private OnPickContactCallBack onPickContactCallBack;

    public interface OnPickContactCallBack {
        void onPickContacts(JSONObject jsonObject);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpage);

        setStatusBarBgVisibility(true);
        weexJsonStr = getIntent().getStringExtra("WEEX_JS_BEAN_STR_VERSION");
        key = getIntent().getStringExtra("WEEX_JS_NAME_STR_KEY");
        // A missing or empty extra adds no fragment, so the container stays empty.
        if (!TextUtils.isEmpty(weexJsonStr)) {
            try {
                JSONObject weexJs = new JSONObject(weexJsonStr);
                weexJsBean = new WeexJsInfo();
                // The opt getters return "" or 0 for absent keys, so a missing "enable" or
                // "showPageHeader" becomes false.
                weexJsBean.name = weexJs.optString("name");
                weexJsBean.md5 = weexJs.optString("md5");
                weexJsBean.jsVersion = weexJs.optInt("version");
                weexJsBean.jsKey = weexJs.optString("key");
                weexJsBean.jsEnable = weexJs.optInt("enable") == 1;
                weexJsBean.jsDownloadUrl = weexJs.optString("url");
                weexJsBean.showPageHeader = weexJs.optInt("showPageHeader") == 1;
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                weexFragement = new WeexFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("WEEX_JS_BEAN_VERSION", weexJsBean);
                bundle.putString("WEEX_JS_NAME_KEY", key);
                bundle.putBoolean("WEEX_FROM_HOME_TAB", false);
                weexFragement.setArguments(bundle);
                fragmentTransaction.replace(R.id.container, weexFragement);
                // Allows the commit even after state was saved, at the cost of possibly losing
                // this transaction on restore.
                fragmentTransaction.commitAllowingStateLoss();
                EventStatUtil.reportEvent("weexActivity", "进入weexActivity界面");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setOnPickContactCallBack(OnPickContactCallBack onPickContactCallBack) {
        this.onPickContactCallBack = onPickContactCallBack;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 357 is handled here; other codes only reach the super call.
            case 357:  // 选择系统联系人
                if (resultCode == RESULT_OK) {
                    //获取选中联系人的电话号码及姓名
                    String[] contact = getChooseContact(this, data.getData());

                    // Succeeds when at least one of name or number is non-empty; for example "Ann"
                    // with "" passes, while two empty strings show the permission dialog instead.
                    if (contact.length == 2 && !(TextUtils.isEmpty(contact[0]) && TextUtils.isEmpty(contact[1]))) {
                        returnChooseContactResult(true, contact[0], contact[1]);
                        // Breaking here skips the fail result below, so each pick sends exactly
                        // one result, whether it is a success, a cancel or an empty contact.
                        break;
                    } else {
                        DialogUtils.showMessage(this,
                                "为了您能更方便的选择联系人，请在'授权管理'中开启应用'提钱乐'对'联系人'的读取权限").show();
                    }
                }
                returnChooseContactResult(false, null, null);
                break;
        }
    }

    /**
     * 读取系统通讯录选中的联系人
     */
    public static String[] getChooseContact(Context context, Uri uri) {

        // Both cursors start as null so the finally block can close whichever ones were opened.
        Cursor cur = null;
        Cursor phoneCursor = null;

        String contactName = "";
        String contactNum = "";

        try {

            ContentResolver resolver = context.getContentResolver();
            cur = resolver.query(uri, null, null, null, null);

            // With several rows, the last row's name is kept. The inner loop likewise keeps the
            // last phone number of each contact.
            while (cur != null && cur.moveToNext()) {
                //联系人名字
                contactName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                //联系人id
                String copyContactId = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));

                //联系人电话
                phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + copyContactId, null, null);
                while (phoneCursor != null && phoneCursor.moveToNext()) {
                    contactNum = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
            }
            // Strips spaces from the number, so "555 0100" becomes "5550100".
            contactNum = contactNum.replace(" ", "");
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the number is cleared, but any name already read is kept.
            contactNum = "";
        } finally {
            if (phoneCursor != null && !phoneCursor.isClosed()) {
                phoneCursor.close();
            }
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        // Always has two elements, with "" for values that were not found.
        return new String[]{contactName, contactNum};
    }

    /**
     * 返回选择结果
     */
    private void returnChooseContactResult(boolean success, String contactName, String contactNum) {
        // Success builds {"retmsg":"success","retcode":"0","data":{contactName,contactNum}};
        // failure has retmsg "fail", retcode "1" and no data.
        try {
            JSONObject jsonObject = new JSONObject();
            if (success) {
                jsonObject.put("retmsg", "success");
                jsonObject.put("retcode", "0");

                JSONObject usr = new JSONObject();
                usr.put("contactName", contactName);
                usr.put("contactNum", contactNum);
                jsonObject.put("data", usr);
            } else {
                jsonObject.put("retmsg", "fail");
                jsonObject.put("retcode", "1");
            }

            if (onPickContactCallBack != null) {
                onPickContactCallBack.onPickContacts(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
