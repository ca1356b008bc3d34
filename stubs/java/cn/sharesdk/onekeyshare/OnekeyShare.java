// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare): it keeps what the app sets; no
// share platform client exists here, so show() has nothing to open and shares nothing.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class OnekeyShare {
    private final Map<String, String> params = new HashMap<String, String>();
    private final Set<String> hiddenPlatforms = new HashSet<String>();
    private final Map<String, View.OnClickListener> customerLogos = new LinkedHashMap<String, View.OnClickListener>();
    private boolean silent;
    private boolean dialogMode;
    private boolean disableSSO;

    public void disableSSOWhenAuthorize() {
        disableSSO = true;
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setPlatform(String platform) {
        params.put("platform", platform);
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void addHiddenPlatform(String platform) {
        hiddenPlatforms.add(platform);
    }

    /**
     * The logo bitmap is dropped here; only the label and its listener are kept, in the order
     * added.
     */
    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        customerLogos.put(label, listener);
    }

    public void removeCustomerLogo(String label) {
        customerLogos.remove(label);
    }

    public void setDialogMode() {
        dialogMode = true;
    }

    public void show(Context context) {
    }
}
