/*
 * Debug screen with nine buttons that each trigger one app feature directly. Four go through
 * WebViewEvent bridge calls on a CustomWebView: face scan, ID-card scan, contact picker and
 * message centre. The rest open the password and video-guide screens or two web pages, or restart
 * the app. The web view is created once in onCreate and shared by every bridge call.
 * onActivityResult passes results back to it, so bridge actions that start other screens can
 * receive their answers.
 */
package com.ixlelor.bluecollarloan.ui.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.AppLogger;
import com.ixlelor.bluecollarloan.base.BaseActivity;
import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.jni.JNIUtils;
import com.ixlelor.bluecollarloan.ui.login.register.PwdSettingActivity;
import com.ixlelor.bluecollarloan.ui.splash.VideoGuideActivity;
import com.ixlelor.bluecollarloan.view.LoadingHelper;
import com.ixlelor.bluecollarloan.view.webview.CustomWebView;
import com.ixlelor.bluecollarloan.view.webview.WebViewEvent;

/**
 * 测试页面
 */
public class TestActivity extends BaseActivity {
    private CustomWebView webView;
    private boolean enabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        setTitle("测试");

        // Created before the buttons are wired, because every WebViewEvent below wraps this same
        // instance.
        this.webView = new CustomWebView(this);
        Button btn1 = (Button) findViewById(R.id.mBtn1);
        Button btn2 = (Button) findViewById(R.id.mBtn2);
        Button btn3 = (Button) findViewById(R.id.mBtn3);
        Button btn4 = (Button) findViewById(R.id.mBtn4);
        Button btn5 = (Button) findViewById(R.id.mBtn5);
        Button btn6 = (Button) findViewById(R.id.mBtn6);
        Button btn7 = (Button) findViewById(R.id.mBtn7);
        Button btn8 = (Button) findViewById(R.id.mBtn8);
        Button btn9 = (Button) findViewById(R.id.mBtn9);
        LoadingHelper loadingHelper = (LoadingHelper) findViewById(R.id.mTestLoader);

        btn1.setText("扫脸");
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The argument is a JSON-style string whose callBackName names the callback that
                // receives the result.
                new WebViewEvent(webView).startFaceRecognize("{'callBackName':'face_result'}");
            }
        });

        btn2.setText("身份证");
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String  test = "abcdefghijklmnopqrstuvwxyz";
                // Logs the native encoding of a fixed alphabet string before starting ID-card
                // recognition, so this button exercises JNIUtils as well.
                AppLogger.logDebug("onClick----->info = " + JNIUtils.encodeContactsInfo(test));
                new WebViewEvent(webView).startIDCardRecognize("{'callBackName':'face_result'}");
            }
        });

        btn3.setText("set_pwd");
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TestActivity.this, PwdSettingActivity.class);
                startActivityWithoutRouter(intent, -1);
            }
        });

        btn4.setText("chooseContacts");
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Besides the callback name, this call passes hintFlag set to '1' to the contact
                // picker.
                new WebViewEvent(webView).chooseContacts("{'callBackName':'face_result','hintFlag':'1'}");
            }
        });

        btn5.setText("JSTest");
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startWebView("http://m.loanapp.example/test/app.html");
            }
        });

        btn6.setText("openMsgCenter");
        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new WebViewEvent(webView).openMsgCenter("{'newPersonalMsg':'1'}");
            }
        });

        btn7.setText("restartApp");
        btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restarts the whole app through BaseApp rather than finishing this screen.
                BaseApp.restartApp();
            }
        });

        btn8.setText("register");
        btn8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startWebView("https://m.loanapp.example/register/index.html");
            }
        });

        btn9.setText("VideoTest");
        btn9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityWithoutRouter(new Intent(TestActivity.this,VideoGuideActivity.class), -1);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the shared web view, since its bridge calls may have
        // started the screen that is returning.
        if (this.webView != null) {
            this.webView.handleActivityResult(requestCode, resultCode, data);
        }
    }
}
