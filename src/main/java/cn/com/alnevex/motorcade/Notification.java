/*
 * Shows a short toast; unlike ToastUtil, it does not check the context for null first.
 */
package cn.com.alnevex.motorcade;

import android.content.Context;
import android.widget.Toast;

public class Notification {
    public static void showToastMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
