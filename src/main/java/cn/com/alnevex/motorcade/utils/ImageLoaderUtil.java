package cn.com.alnevex.motorcade.utils;

import android.content.Context;

/**
 * Image loader set-up at start. The app loads no images through it (the banner has its own
 * BannerCache), so there is nothing to configure.
 */
public class ImageLoaderUtil {
    public static void init(Context context) {
    }
}
