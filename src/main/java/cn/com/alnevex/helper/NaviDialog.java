/*
 * Shows a dialog pinned to the bottom of the screen that lets the user pick one of two map apps to
 * navigate to a destination point. showNaviMapDialog inflates the layout, builds the window
 * through dialogUpDownAnimotion and wires three buttons. The first two pass the same end point to
 * the listener, and the third closes the dialog. The listener can be set at any time before a
 * click. A click with no listener does nothing, and neither map button closes the dialog itself.
 */
package cn.com.alnevex.helper;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.com.alnevex.nev.R;

import com.amap.api.maps.model.LatLng;

public class NaviDialog {

    private Context context;
    private NaviListener naviListener;

    public void setNaviListener(NaviListener naviListener) {
        this.naviListener = naviListener;
    }

    public interface NaviListener {
        void gaode(LatLng endPoint);

        void baidu(LatLng endPoint);
    }

    public NaviDialog(Context context) {
        this.context = context;
    }

    public void showNaviMapDialog(final LatLng endPoint) {
        final LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.dialog_map, null);
        // A y offset of -20 with bottom gravity places the window relative to the bottom edge of
        // the screen.
        final Dialog dialog = dialogUpDownAnimotion(layout, -20);
        layout.findViewById(R.id.btn_gaode).setOnClickListener(v -> {
            if (naviListener != null) {
                naviListener.gaode(endPoint);
            }
        });
        layout.findViewById(R.id.btn_baidu).setOnClickListener(v -> {
            if (naviListener != null) {
                naviListener.baidu(endPoint);
            }
        });
        layout.findViewById(R.id.btn_cancel_map).setOnClickListener(v -> {
            // Dismisses only while the dialog is showing, so a repeated tap does nothing.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds a dialog in the bottom style, anchors its window to the bottom with the given y
     * offset, sets its width to the screen width in pixels and lets its height wrap the content.
     */
    private Dialog dialogUpDownAnimotion(final View view, final int yoffset) {
        final Dialog dialog = new Dialog(context, R.style.dialog_bottom);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogstyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = yoffset;
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.measure(0, 0);
        lp.alpha = 9.0f;// 透明度
        window.setAttributes(lp);
        return dialog;
    }
}
