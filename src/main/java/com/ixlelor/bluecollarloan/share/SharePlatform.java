/*
 * Opens the ShareSDK OnekeyShare UI from any screen, with title, link, text and an optional cover
 * image. The type argument chooses between the platform-picker dialog, a direct share to one
 * platform, or a copy-link action. The shownPlatforms digit string hides the picker entries it
 * does not list. The SDK is initialised on the first call only, through a static flag shared by
 * all callers.
 */
package com.ixlelor.bluecollarloan.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.tools.DialogUtils;
import com.ixlelor.bluecollarloan.tools.StringUtils;

/**
 * 第三方分享统一设置方法类
 * 多个Activity可以重复调用
 */

public class SharePlatform {

    public enum SharePlatformType {
        ALL, SinaWeibo, ShortMessage, QZone, Wechat, CopyLink, WechatMoments
    }

    //是否要初始化SDK
    private static boolean sShareSdkNeedsInit = true;
    /**
     * Read once when the class loads; it serves as the copy-link logo's label and as the key for
     * removing that logo.
     */
    private static String copyLinkText = BaseApp.getInstance().getResources().getString(R.string.copy_link);

    public static void share(SharePlatformType type, String title, String url, String content,
                             String coverPic, String shownPlatforms) {
        // 初始化
        if (sShareSdkNeedsInit) {
            ShareSDK.initSDK(BaseApp.getInstance());
            sShareSdkNeedsInit = false;
        }

        // A new OnekeyShare is built for every call, so no settings carry over between shares.
        OnekeyShare oks = new OnekeyShare();
        // 关闭SSO授权
        oks.disableSSOWhenAuthorize();

        oks.setTitle(title);

        oks.setTitleUrl(url);

        oks.setUrl(url);

        oks.setText(content);

        oks.setSite(BaseApp.getInstance().getString(R.string.tiqianle_app_name));
        // Filled in by the switch below, which assigns silent on every path.
        oks.setSiteUrl(url);
        boolean silent;

        if (!TextUtils.isEmpty(coverPic)) {
            oks.setImageUrl(coverPic);
        }

        String platform = null;
        switch (type) {
            case ALL:
                // Only the picker (ALL) and CopyLink add the copy-link logo; direct platform
                // shares never show it.
                addCopyLinkLogo(oks, url);
                // Since platform stays null here, the user chooses the target in the picker.
                silent = false; // false不会直接分享,先弹出平台选择界面
                break;
            case SinaWeibo:
                silent = true;
                platform = SinaWeibo.NAME;
                break;
            case ShortMessage:
                silent = true;
                platform = ShortMessage.NAME;
                break;
            case QZone:
                silent = true;
                platform = QZone.NAME;
                break;
            case Wechat:
                silent = true;
                platform = Wechat.NAME;
                break;
            // CopyLink sets no platform, only the custom logo, with silent mode on.
            case CopyLink:
                addCopyLinkLogo(oks, url);
                silent = true;
                break;
            case WechatMoments:
                silent = true;
                platform = WechatMoments.NAME;
                break;
            default:
                silent = true;
                break;
        }

        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.setSilent(silent);

        //分享的平台显示，1.新浪 2.短信 3.qq空间 4.微信 5.朋友圈 6.复制链接 7.QQ好友 8.微信收藏
        if (!TextUtils.isEmpty(shownPlatforms) && shownPlatforms != "") {
            if (!shownPlatforms.contains("1")) {
                oks.addHiddenPlatform(SinaWeibo.NAME);
            }
            if (!shownPlatforms.contains("2")) {
                oks.addHiddenPlatform(ShortMessage.NAME);
            }
            if (!shownPlatforms.contains("3")) {
                oks.addHiddenPlatform(QZone.NAME);
            }
            if (!shownPlatforms.contains("4")) {
                oks.addHiddenPlatform(Wechat.NAME);
            }
            if (!shownPlatforms.contains("5")) {
                oks.addHiddenPlatform(WechatMoments.NAME);
            }
            if (!shownPlatforms.contains("6")) {
                // Copy-link is a custom logo, not an SDK platform, so it is removed by its label
                // rather than hidden by name.
                oks.removeCustomerLogo(copyLinkText);
            }
            if (!shownPlatforms.contains("7")) {
                oks.addHiddenPlatform(QQ.NAME);
            }
            if (!shownPlatforms.contains("8")) {
                oks.addHiddenPlatform(WechatFavorite.NAME);
            }
        }

        // 令编辑页面显示为Dialog模式
        oks.setDialogMode();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

        // The application context is passed, so the UI does not depend on the calling Activity.
        oks.show(BaseApp.getInstance());
    }

    /**
     * 添加复制链接
     */
    private static void addCopyLinkLogo(OnekeyShare oks, final String url) {
        Bitmap copyLinkBmp = BitmapFactory.decodeResource(BaseApp.getInstance().getResources(),
                R.drawable.ssdk_oks_classic_copylink);
        View.OnClickListener copyLinkListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtils.copyToClipboard(url)) {
                    DialogUtils.showToast("复制成功", Toast.LENGTH_SHORT);
                } else {
                    DialogUtils.showToast("复制失败", Toast.LENGTH_SHORT);
                }
            }
        };
        oks.setCustomerLogo(copyLinkBmp, copyLinkText, copyLinkListener);
    }
}
