/*
 * Shows a permission notice that the user cannot cancel and that has a single button. Pressing the
 * button closes the dialog and then calls the listener registered through access. access returns
 * the dialog, so it can be chained before show.
 */
package cn.com.alnevex.helper;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.com.alnevex.nev.R;

public class NeedPermissionDialog extends Dialog {
    public interface AccessListener{
        void access();
    }

    private AccessListener listener;
    public NeedPermissionDialog access(AccessListener listener){
        this.listener = listener;
        return this;
    }


    public NeedPermissionDialog(Context context) {
        super(context, R.style.DialogTheme);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_permission_need,null);
        setContentView(view);
        // Turning off back-press and outside-touch cancelling leaves the button as the only way to
        // close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        view.findViewById(R.id.nextBtn).setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs, so the listener acts after the
            // dialog has closed.
            NeedPermissionDialog.this.dismiss();
            if (listener != null){
                listener.access();
            }
        });

    }
}
