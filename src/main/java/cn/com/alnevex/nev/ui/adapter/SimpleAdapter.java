/*
 * Generic RecyclerView adapter base. Subclasses supply the row layout through resId and fill each
 * inflated row in bindData, while this class holds the list, creates holders and passes the item
 * at each position to bindData. initDatas replaces the list and redraws all rows.
 */
package cn.com.alnevex.nev.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class SimpleAdapter<T> extends RecyclerView.Adapter<SimpleAdapter.SimpleHolder> {

    protected Context context;

    /**
     * Protected so subclasses can read it directly, as CommonAddressAdapter does for selection
     * indexes.
     */
    protected ArrayList<T> datas = new ArrayList<>();

    public SimpleAdapter(Context context) {
        this.context = context;
    }

    public void initDatas(ArrayList<T> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public SimpleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SimpleHolder(LayoutInflater.from(context).inflate(resId(), parent, false));
    }

    /**
     * Package-private, so only subclasses in this package can implement it.
     */
    abstract void bindData(T t, View view);

    public abstract int resId();

    @Override
    public void onBindViewHolder(SimpleAdapter.SimpleHolder holder, int position) {
        holder.bind(datas.get(position));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Non-static, so bind can call the outer adapter's bindData.
     */
    class SimpleHolder extends RecyclerView.ViewHolder {

        public SimpleHolder(View itemView) {
            super(itemView);
        }

        public void bind(T t) {
            bindData(t, itemView);
        }
    }
}
