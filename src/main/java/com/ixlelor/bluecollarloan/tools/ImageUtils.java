/*
 * Loads images into views with Glide and handles bitmap tasks: EXIF rotation, base64 encoding, a
 * pressed-state background built from a hex color, and drawable lookup by name. loadImage picks a
 * Glide request from the form of the URL. That form is an empty value, an "R.drawable.<name>"
 * reference resolved through getResourceId, or a URL handled by its suffix. loadBitmap hands a
 * decoded bitmap to a callback instead of a view. readExifRotation yields an angle in the form
 * rotateBitmap takes.
 */
package com.ixlelor.bluecollarloan.tools;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.BaseApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageUtils {

    public static void loadImage(String imgUrl, ImageView mImageView){
        Application mContext = BaseApp.getInstance();
        // An empty or null URL still goes through Glide, with ico_pic_error set as the image to
        // show on failure.
        if (TextUtils.isEmpty(imgUrl)) {
            Glide.with(mContext)
                    .fromString()
                    .crossFade(300)
                    .load(imgUrl)
                    .centerCrop()
                    .error(R.drawable.ico_pic_error)
                    .into(mImageView);
            return;
        }

        // For example, "R.drawable.ic_home" splits into three parts and loads ic_home from this
        // app's resources, and an unknown name yields id 0. A name containing more dots skips this
        // step and falls through to the suffix checks below.
        if (imgUrl.startsWith("R.drawable")) {
            String[] str = imgUrl.split("\\.");
            if (str.length == 3) {
                int iconId = getResourceId(mContext, str[2], "drawable",
                        mContext.getPackageName());
                mImageView.setImageResource(iconId);
                return;
            }
        }
        // Only the last four characters are compared, case-sensitively (".webp" by its five). URLs
        // shorter than four characters and any other suffix take the final else branch.
        int length = imgUrl.length();
        String subUrl = "";
        if (length >= 4){
            subUrl = imgUrl.substring(length - 4);
        }
        // The PNG and default branches crop to fill the view, while the GIF and WebP branches
        // apply no crop. All four branches cache only the downloaded source data on disk.
        if (".png".equals(subUrl)){
            Glide.with(mContext)
                    .fromString()
                    .crossFade(300)
                    .load(imgUrl)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop()
                    .into(mImageView);
        }else if (".gif".equals(subUrl)){
            Glide.with(mContext)
                    .load(imgUrl)
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(mImageView);
        }else if (imgUrl.endsWith(".webp")){
            Glide.with(mContext)
                    .load(imgUrl)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(mImageView);
        }else{
            Glide.with(mContext)
                    .fromString()
                    .asBitmap()
                    .encoder(new com.bumptech.glide.load.resource.bitmap.BitmapEncoder(Bitmap.CompressFormat.PNG, 100))
                    .animate(android.R.anim.fade_in)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .load(imgUrl)
                    .centerCrop()
                    .into(mImageView);
        }
    }

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * The decoded image is cast to GlideBitmapDrawable, so the URL is expected to yield a still
     * image. The callback is not called when loading fails, because only onResourceReady is
     * overridden.
     */
    public static void loadBitmap(String url, final ImageUtils.BitmapCallback callback) {
        Glide.with(BaseApp.getInstance())
                .load(url)
                .fitCenter()
                .error(R.drawable.ico_pic_error)
                .into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                  com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                        callback.onBitmapLoaded(((com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable)resource).getBitmap());
                    }
                });
    }

    /**
     * Unlisted orientations, including mirrored ones, and files whose EXIF cannot be read give 0.
     * For example, ORIENTATION_ROTATE_90 gives 90.
     */
    public static int readExifRotation(String filePath) {
        int rotate = 0;
        try {

            ExifInterface exifInterface = new ExifInterface(filePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    rotate = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return rotate;
    }

    /**
     * The input bitmap is not changed or recycled here. For example, a 90-degree turn of a 400×300
     * bitmap gives 300×400, with filtering on.
     */
    public static Bitmap rotateBitmap(int rotate, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * bitmap编码成base64String
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        // A null bitmap returns null. JPEG drops any alpha channel, and Base64.DEFAULT breaks the
        // output into lines, so the string contains newline characters.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                // ByteArrayOutputStream ignores close, so toByteArray still works after it and the
                // second close in finally has no effect.
                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static Drawable createSelectorDrawable(String color) {
        // Only a leading '#' and a length of 7 are checked. A null color throws
        // NullPointerException here, and non-hex digits make parseColor throw
        // IllegalArgumentException.
        if (!color.startsWith("#") || color.length() != 7) {
            throw new IllegalArgumentException("Please makesure that the color param is shaped like '#123456'");
        }

        int radius = ScreenUtils.dp2px(BaseApp.getInstance(), 6);

        // Inserting an alpha byte after '#' turns "#3366cc" into "#ee3366cc" for the normal fill,
        // "#773366cc" for the stroke and "#ff3366cc" for the pressed fill.
        int numColor = Color.parseColor(color.replace("#", "#ee"));

        int numStrokeColor = Color.parseColor(color.replace("#", "#77"));
        int numPressedColor = Color.parseColor(color.replace("#", "#ff"));

        GradientDrawable gDrawable = new GradientDrawable();
        gDrawable.setColor(numColor); // 填充色
        gDrawable.setCornerRadius(radius);
        // The stroke width is 2 pixels and is not scaled like the 6 dp radius.
        gDrawable.setStroke(2, numStrokeColor);
        GradientDrawable gPressedDrawable = new GradientDrawable();
        gPressedDrawable.setColor(numPressedColor); // 按下后的填充色
        gPressedDrawable.setCornerRadius(radius);
        gPressedDrawable.setStroke(2, numStrokeColor);

        StateListDrawable stateListDrawable = new StateListDrawable(); // 创建
        // A pressed view shows the opaque fill; any other state matches the not-pressed entry.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, gPressedDrawable); // 按下的背景
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, gDrawable); // 默认的背景
        return stateListDrawable;
    }

    /**
     * Returns 0 when the package is not installed or the name has no resource of that type.
     */
    public static int getResourceId(Context context, String name,
                                    String type, String pkgName) {
        PackageManager pkg = context.getPackageManager();
        Resources rs;
        int resourceId = 0;
        try {
            rs = pkg.getResourcesForApplication(pkgName);
            resourceId = rs.getIdentifier(name, type, pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return resourceId;
    }

}
