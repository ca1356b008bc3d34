/*
 * Customises the library's image selector screen in the same way as the capture screen. An adapter
 * installed before super.onCreate supplies a white status bar with dark icons and a header
 * inflated from layout_custom_image_selector_header. The back icon and submit button are looked up
 * by id in that header. A single transition pair is set, with 0 as its first value.
 */
package com.ixlelor.bluecollarloan.ui.scan;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.statusbar.StatusBarUtils;
import com.ixlelor.imagechoose.activity.ImageSelectorActivity;

public class CustomImageSelectorActivity extends ImageSelectorActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSelectorAdapter(new SelectorAdapter() {
            @Override
            public void setSystemTintStateBar() {
                StatusBarUtils.setDarkIcon(CustomImageSelectorActivity.this, true);
            }

            @Override
            public int getTintStateBarBgColor() {
                return Color.WHITE;
            }

            @Override
            public boolean isUseDefaultHeader() {
                return false;
            }

            @Override
            public ViewGroup getHeaderView(ViewGroup customHeader) {
                return (ViewGroup) LayoutInflater.from(customHeader.getContext()).inflate(R.layout
                        .layout_custom_image_selector_header, customHeader, false);
            }

            @Override
            public View getLeftBackIcon(ViewGroup customHeader) {
                return customHeader.findViewById(R.id.mIvImgSelectorGoBack);
            }

            @Override
            public Button getSubmitButton(ViewGroup customHeader) {
                // The cast assumes mBtnImgSelectorSubmit is a Button in the inflated header; a
                // view of any other type there throws ClassCastException.
                return (Button) customHeader.findViewById(R.id.mBtnImgSelectorSubmit);
            }
        
        
        });


        setTransitionAnim(0, R.anim.slide_previous_exit);

        super.onCreate(savedInstanceState);
    }
}
