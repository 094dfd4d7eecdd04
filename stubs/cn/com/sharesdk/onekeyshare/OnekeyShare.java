// Stand-in for ShareSDK's OnekeyShare (not served by any registry here): hands title, text and url to Android's share sheet.
package cn.com.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * Unlike ShareSDK's OnekeyShare, which shares through the chosen platform, this stub ignores the
 * image URL, site, SSO and platform settings. It calls onComplete once the chooser opens, and
 * calls onError with action 0 only when no activity can handle the chooser.
 */
public class OnekeyShare {
    private final HashMap<String, Object> params = new HashMap<>();
    private PlatformActionListener callback;

    public void disableSSOWhenAuthorize() {
        params.put("disableSSO", true);
    }

    public void setPlatform(String platform) {
        params.put("platform", platform);
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        String title = (String) params.get("title");
        StringBuilder text = new StringBuilder();
        for (String key : new String[]{"title", "text", "url"}) {
            if (!TextUtils.isEmpty((String) params.get(key))) {
                text.append(text.length() > 0 ? "\n" : "").append(params.get(key));
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text.toString());
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Platform platform = new Platform(params.containsKey("platform") ? (String) params.get("platform") : "");
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onError(platform, 0, e);
            }
            return;
        }
        if (callback != null) {
            callback.onComplete(platform, 0, new HashMap<>(params));
        }
    }
}
