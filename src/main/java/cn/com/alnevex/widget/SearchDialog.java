/*
 * Shows a bottom-anchored dialog with a search field and a list of places. The adapter is made
 * once in the constructor and kept, so insertPois works before or while the dialog is shown. Each
 * show inflates a new view and a new Dialog. Every text change reports the query through poiName,
 * and tapping a result reports it through selected and closes the dialog.
 */
package cn.com.alnevex.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.com.alnevex.nev.R;
import cn.com.alnevex.nev.bean.PoiBean;
import cn.com.alnevex.nev.interfaces.TextInputListener;
import cn.com.alnevex.nev.ui.adapter.CommonAddressAdapter;

import java.util.ArrayList;

public class SearchDialog {
  private EditText searchEt;
  private RecyclerView poiItems;
  private Context context;
  private CommonAddressAdapter addressAdapter;
  private PoiSelectedListener poiSelectedListener;

  public SearchDialog(Context context) {
    this.context = context;
    addressAdapter = new CommonAddressAdapter(context);
  }

  /**
   * Hands the list to the shared adapter, which is what the open dialog displays.
   */
  public void insertPois(ArrayList<PoiBean> poiBeans) {
    addressAdapter.initDatas(poiBeans);
  }

  public void setPoiSelectedListener(PoiSelectedListener poiSelectedListener) {
    this.poiSelectedListener = poiSelectedListener;
  }

  public void showSearchDialog() {
    // A fresh view per call, so the searchEt and poiItems fields point at the most recently shown
    // dialog.
    FrameLayout searchView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.dialog_search, null);
    Dialog dialog = dialogUpDownAnimotion(searchView, 0);
    poiItems = searchView.findViewById(R.id.searchItems);
    poiItems.setLayoutManager(new LinearLayoutManager(context));
    poiItems.setAdapter(addressAdapter);
    searchEt = searchView.findViewById(R.id.searchEt);
    searchEt.addTextChangedListener(new TextInputListener() {
      @Override public void afterTextChanged(Editable editable) {
        // Fires after every edit, deletions included, with the whole current text.
        if (poiSelectedListener != null) poiSelectedListener.poiName(editable.toString());
      }
    });
    // The click handler is set again on each show, so it dismisses the dialog from this call.
    addressAdapter.setItemClick(bean -> {
      if(poiSelectedListener!=null){
        poiSelectedListener.selected(bean);
      }
      dialog.dismiss();
    });
    searchView.findViewById(R.id.expandIv).setOnClickListener(view -> dialog.dismiss());
    dialog.show();
    // Focus is requested after show, once the dialog window exists.
    searchEt.requestFocusFromTouch();
  }

  /**
   * dialogtransparent animotion
   */
  private Dialog dialogUpDownAnimotion(View account, int paddingBottom) {
    // Window is bottom-aligned, spans the screen width and matches the parent's height;
    // paddingBottom becomes the offset from the bottom edge.
    Dialog dialog = new Dialog(context, R.style.dialog_bottom);
    dialog.setContentView(account);
    Window window = dialog.getWindow();
    window.setGravity(Gravity.BOTTOM);
    //set style animotion
    window.setWindowAnimations(R.style.dialogstyle);

    WindowManager.LayoutParams wl = window.getAttributes();
    wl.x = 0;
    wl.y = paddingBottom;
    wl.width = context.getResources().getDisplayMetrics().widthPixels;
    wl.height = WindowManager.LayoutParams.MATCH_PARENT;
    account.measure(0, 0);
    // transparent alpha
    wl.alpha = 9.0f;
    //set show dialog anywhere
    window.setAttributes(wl);
    return dialog;
  }

  public interface PoiSelectedListener {
    void selected(PoiBean poiBean);

    /**
     * Receives the raw field text, which may be empty.
     */
    void poiName(String name);
  }
}
