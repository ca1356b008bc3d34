package com.ixlelor.bluecollarloan.base;

import android.content.Context;

import com.bumptech.glide.i_2;
import com.bumptech.glide.j;
import com.bumptech.glide.load.DecodeFormat;

public class MyGlideModule implements com.bumptech.glide.e.a_2 {
    @Override
    public void a(Context context, j builder) {
        // Asks Glide to prefer full 32-bit ARGB_8888 decoding for images.
        builder.a(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void a(Context context, i_2 glide) {

    }
}
