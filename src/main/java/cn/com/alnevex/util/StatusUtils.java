/*
 * Changes how an activity's status bar looks: transparent with content underneath, a darkened
 * solid color, or dark icons, plus a lookup of the bar's height. setTransparent builds on
 * transparentStatusBar and then makes the first content view pad itself below the bar, so it needs
 * setContentView to have run. transparentStatusBar and setColor both set the bar color and the
 * translucent flag, so whichever runs last decides the result. Color work needs Lollipop and dark
 * icons need Marshmallow; older versions fall back or do nothing.
 */
package cn.com.alnevex.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class StatusUtils {
    public static int getStatusBarHeight(Context context) {
        // Looks up the platform dimension by name; an id of 0 means it does not exist and the
        // height is reported as 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * 内容延伸到状态栏下，状态栏透明
     */
    public static void transparentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor only takes effect with the translucent flag cleared and system bar
            // backgrounds drawn by the window, hence both flag changes first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decor = window.getDecorView();
            // OR keeps flags already set, such as dark icons; LAYOUT_FULLSCREEN lets content draw
            // under the bar and LAYOUT_STABLE keeps the insets steady.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // Before Lollipop the bar color cannot be set, so only the translucent flag is
            // applied.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 状态栏透明，页面内容仍从状态栏下方开始
     */
    public static void setTransparent(Activity activity) {
        transparentStatusBar(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Only the first child of the content frame is changed; before setContentView there is
        // none and nothing happens.
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(true);
        }
    }

    /**
     * 状态栏颜色；alpha（0-255）为叠加在颜色上的暗度
     */
    public static void setColor(Activity activity, int color, int alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // Each RGB channel is scaled by a = 1 - alpha/255 and rounded by adding 0.5; the color's
        // own alpha is kept. Example: red 200 with alpha 51 gives a = 0.8 and 200*0.8+0.5 = 160.5,
        // truncated to 160. alpha 0 leaves the color unchanged, 255 turns it black.
        float a = 1 - alpha / 255f;
        int dark = Color.argb(Color.alpha(color), (int) (Color.red(color) * a + 0.5),
                (int) (Color.green(color) * a + 0.5), (int) (Color.blue(color) * a + 0.5));
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(dark);
    }

    /**
     * 状态栏文字、图标为深色
     */
    public static void setStatusBarFontIconDark(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // The flag is ORed in and no method here clears it; below Marshmallow the call does
            // nothing.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
