/*
 * Builds AlertDialogs with one or two buttons or a list, and shows toasts, giving every dialog the
 * same look. Each build method creates a Builder with the AppThemeDialog style, fills in title,
 * message and buttons, then passes the created dialog through applyDefaultStyle. That step puts
 * off the width and color changes until the dialog is shown. The show-prefixed methods only fill
 * in default labels and listeners and return the dialog without showing it, so callers must call
 * show() themselves. A single static Toast is reused by showToast and released by cancelToasts.
 */
package com.ixlelor.bluecollarloan.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.navigation.ActivityNavigator;

public class DialogUtils {

    private static Toast toast;
    private static Toast backupToast;
    /**
     * These colors are read from resources when the class is first loaded, so
     * BaseApp.getInstance() must already return the running app by then.
     */
    public static final int titleColor = BaseApp.getInstance().getResources().getColor(R.color.dialog_title_color);
    public static final int contentColor = BaseApp.getInstance().getResources().getColor(R.color.dialog_content_color);
    public static final int negativeColor = BaseApp.getInstance().getResources().getColor(R.color.dialog_negative_color);
    public static final int positiveColor = BaseApp.getInstance().getResources().getColor(R.color.dialog_positive_color);

    public static AlertDialog.Builder createBuilder(Context context) {
        return createThemedBuilder(context, R.style.AppThemeDialog);
    }

    public static AlertDialog.Builder createThemedBuilder(Context context,
                                                          int resId) {
        return new AlertDialog.Builder(context, resId);
    }

    public static AlertDialog showMessage(Context context,
                                          String message) {
        // An empty title makes buildConfirmDialog skip setTitle, so the dialog has only a message
        // and the "确定" button.
        return showConfirmDialog(context, "", message, null);
    }

    public static AlertDialog showMessageWithListener(Context context,
                                                      String message,
                                                      DialogInterface.OnClickListener positeListener) {
        return showConfirmDialog(context, "", message, positeListener);
    }

    public static AlertDialog showConfirmDialog(Context context,
                                                String title, String message,
                                                DialogInterface.OnClickListener positeListener) {
        return buildConfirmDialog(context, title, message, "确定",
                positeListener);
    }

    public static AlertDialog buildConfirmDialog(Context context,
                                                 String title, String message, String content,
                                                 DialogInterface.OnClickListener positeListener) {
        final AlertDialog.Builder mAlert = createBuilder(context);

        if (!TextUtils.isEmpty(title))
            mAlert.setTitle(title);
        // The message is shown as plain text here, unlike buildTwoButtonDialog, which parses it as
        // HTML.
        mAlert.setMessage(message);
        // Both branches add the button. With a null listener, tapping the button only closes the
        // dialog.
        if (positeListener != null)
            mAlert.setPositiveButton(content, positeListener);
        else
            mAlert.setPositiveButton(content, null);
        final AlertDialog dialog = mAlert.create();

        return applyDefaultStyle(dialog);
    }

    public static AlertDialog showTwoButtonDialog(Context context,
                                                  String title, String message,
                                                  DialogInterface.OnClickListener positeListener,
                                                  DialogInterface.OnClickListener negListener) {
        return buildTwoButtonDialog(context, title, message, "确定",
                positeListener, "取消", negListener);
    }

    public static AlertDialog buildTwoButtonDialog(Context context,
                                                   String title, String message,
                                                   String positeString,
                                                   DialogInterface.OnClickListener positeListener,
                                                   String negString,
                                                   DialogInterface.OnClickListener negListener) {
        final AlertDialog.Builder mAlert = createBuilder(context);
        if (!TextUtils.isEmpty(title))
            mAlert.setTitle(title);
        // Html.fromHtml turns markup such as <b> into styled text, so a literal '<' or '&' in the
        // message is read as markup.
        mAlert.setMessage(Html.fromHtml(message));
        if (positeListener != null)
            mAlert.setPositiveButton(positeString, positeListener);
        else
            mAlert.setPositiveButton(positeString, null);
        if (negListener != null) {
            mAlert.setNegativeButton(negString, negListener);
        } else
            mAlert.setNegativeButton(negString, null);
        final AlertDialog dialog = mAlert.create();

        return applyDefaultStyle(dialog);
    }

    public static AlertDialog showListDialog(Context context, String title, String[] items, DialogInterface.OnClickListener listener) {
        return buildListDialog(context, title, items, listener, null, null);
    }

    public static AlertDialog buildListDialog(Context context,
                                              String title, String[] items,
                                              DialogInterface.OnClickListener listener,
                                              DialogInterface.OnClickListener negListener,
                                              DialogInterface.OnCancelListener cancelListener) {
        final AlertDialog.Builder mAlert = createBuilder(context);
        // A tap on an item calls listener with that item's index as which. The negative listener
        // and the cancel listener may be null.
        mAlert.setItems(items, listener);
        if (!TextUtils.isEmpty(title))
            mAlert.setTitle(title);
        // The cancel button is added even when negListener is null, so the list can always be
        // closed from a button.
        mAlert.setNegativeButton("取消", negListener);
        mAlert.setOnCancelListener(cancelListener);

        final AlertDialog dialog = mAlert.create();

        return applyDefaultStyle(dialog);
    }

    public static AlertDialog applyDefaultStyle(final AlertDialog dialog) {
        // 0.86 makes styled dialogs 86% of the screen width.
        return applyStyleWithColors(dialog, positiveColor, negativeColor, 0.86f);
    }

    public static AlertDialog applyStyleWithColors(final AlertDialog dialog,
                                                   final int positeColor,
                                                   final int negColor,
                                                   final float widthPercentage) {
        // Styling waits for onShow because the dialog's buttons and views exist only once it has
        // been created and shown. This replaces any OnShowListener set earlier, and an
        // OnShowListener set later drops the styling.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                setDialogWidth((AlertDialog) dialogInterface, widthPercentage);
                setButtonColors((AlertDialog) dialogInterface, positeColor,
                        negColor);
            }
        });
        return dialog;
    }

    private static void setDialogWidth(AlertDialog dialog,
                                       float widthPercentage) {
        int width = ScreenUtils.getScreenWidth();
        // Percentages outside (0, 1] fall back to 0.86. On a 1080-pixel-wide screen that gives
        // (int)(1080 * 0.86) = 928.
        if (widthPercentage > 1 || widthPercentage <= 0)
            widthPercentage = 0.86f;
        WindowManager.LayoutParams layoutParams = dialog.getWindow()
                .getAttributes();
        layoutParams.width = (int) (width * widthPercentage);
        dialog.getWindow().setAttributes(layoutParams);
    }

    private static void setButtonColors(AlertDialog mCommonDialog,
                                        int positiveColor, int negativeColor) {

        // Message and title take the class-wide content and title colors, not this method's
        // parameters, and text sizes are in scaled pixels. A lookup returns null when the dialog
        // has no message or title, which is why each result is checked.
        TextView message = (TextView) mCommonDialog.getWindow().findViewById(android.R.id.message);
        if (null != message) {
            message.setTextSize(15);
            message.setTextColor(contentColor);
        }

        TextView alertTitle = (TextView) mCommonDialog.getWindow().findViewById(R.id.alertTitle);
        if (null != alertTitle) {
            alertTitle.setTextSize(17);
            alertTitle.setTextColor(titleColor);
        }

        // getButton returns null for a button the dialog was built without, such as the negative
        // button in confirm dialogs.
        Button positiveButton = mCommonDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button negativeButton = mCommonDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (null != positiveButton) {
            positiveButton.setTextColor(positiveColor);
            positiveButton.setTextSize(14);
        }

        if (null != negativeButton) {
            negativeButton.setTextColor(negativeColor);
            negativeButton.setTextSize(14);
        }

    }

    public static void showToast(String msg, int duration) {

        // Empty or null messages are ignored. Otherwise one Toast is updated and shown again
        // rather than a new one being made per call.
        if (!TextUtils.isEmpty(msg)) {
            BaseApp context = BaseApp.getInstance();
            if (toast == null) {
                toast = Toast.makeText(context, msg, duration);
            } else {
                toast.setText(msg);
                toast.setDuration(duration);
            }
            toast.show();
        }
    }

    /**
     * 取消所有Toast
     */
    public static void cancelToasts() {
        // Nulling the field makes the next showToast create a fresh Toast instead of reusing a
        // cancelled one.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }

        if (backupToast != null) {
            backupToast.cancel();
            backupToast = null;
        }
    }

    public static void dismissDialog(Dialog dialog) {
        // Null-safe; a dialog that is not showing is left alone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Returns an unshown two-button dialog for a failed camera start. "设置" opens system settings,
     * while "取消" or the back key finishes the activity.
     */
    public static AlertDialog createInitErrorDialog(@NonNull final Activity activity) {
        AlertDialog dialog = buildTwoButtonDialog(activity, "初始化失败",
                "相机被禁用或设备损坏，请检查样例通权限设置！", "设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final boolean success = ActivityNavigator.openSystemSettings(activity);
                        // openSystemSettings reports whether it could open the page; on false the
                        // user gets a toast instead.
                        if (!success) {
                            DialogUtils.showToast("未知异常，无法跳转设置页面！", Toast.LENGTH_SHORT);
                        }
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false lets the dialog also handle the key normally, so back both
                // finishes the activity and cancels the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    activity.finish();
                }
                return false;
            }
        });
        // With outside touches disabled, only the buttons or the back key close this dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setIcon(R.drawable.icon_camera_error);
        return dialog;
    }
}
