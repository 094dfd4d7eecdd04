/*
 * Shows PoiBean items as name and sub-name rows and marks one row as selected with an icon.
 * Tapping a row stores its list index as the selection, redraws every row so only that row shows
 * the icon, then passes the bean to the optional listener.
 */
package cn.com.alnevex.nev.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.alnevex.nev.R;
import cn.com.alnevex.nev.bean.PoiBean;

public class CommonAddressAdapter extends SimpleAdapter<PoiBean> {

    /**
     * -1 matches no index, so no row shows the icon until the first tap.
     */
    private int selectedPosition = -1;

    private ItemClickListener listener;


    public CommonAddressAdapter(Context context) {
        super(context);
    }

    public void setItemClick(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    void bindData(PoiBean bean, View view) {
        ((TextView) view.findViewById(R.id.nameTv)).setText(bean.getName());
        ((TextView) view.findViewById(R.id.addressTv)).setText(bean.getSubName());

        // indexOf compares with equals and returns the first match, so of several equal beans only
        // the first can show as selected.
        if (selectedPosition == datas.indexOf(bean)) {
            view.findViewById(R.id.selectedIv).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.selectedIv).setVisibility(View.INVISIBLE);
        }

        view.setOnClickListener(v -> {
            selectedPosition = datas.indexOf(bean);
            notifyDataSetChanged();
            if (listener != null) {
                listener.itemClick(bean);
            }
        });

    }

    @Override
    public int resId() {
        return R.layout.item_common_address;
    }

    public interface ItemClickListener {
        void itemClick(PoiBean poiBean);
    }
}
