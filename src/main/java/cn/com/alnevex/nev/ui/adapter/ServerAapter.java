/*
 * Lists ServerBean entries in a RecyclerView; each row is inflated from item_server and shows an
 * icon resource and a description. initServers swaps in a new list and redraws all rows. A tap on
 * a row hands its bean to the callback set through setClick, if one is set. The callback field is
 * read when the tap happens, so a callback set after binding still takes effect.
 */
package cn.com.alnevex.nev.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.alnevex.motorcade.ServerBean;
import cn.com.alnevex.nev.R;

import java.util.ArrayList;
import java.util.List;

public class ServerAapter extends RecyclerView.Adapter<ServerAapter.ServerHolder> {

    private Context context;

    /**
     * Starts empty, so getItemCount returns 0 before initServers is called.
     */
    private List<ServerBean> functionBeans = new ArrayList<>();

    private ItemClick click;

    public void setClick(ItemClick click) {
        this.click = click;
    }

    public ServerAapter(Context context) {
        this.context = context;
    }

    public void initServers(List<ServerBean> functionBeans) {
        // The caller's list is kept by reference, not copied, so later changes to it show only
        // after another notify call. It must not be null, because getItemCount calls size on it.
        this.functionBeans = functionBeans;
        notifyDataSetChanged();
    }

    @Override
    public ServerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ServerHolder(LayoutInflater.from(context).inflate(R.layout.item_server, parent, false));
    }

    @Override
    public void onBindViewHolder(ServerHolder holder, int position) {
        holder.bind(functionBeans.get(position));
    }

    @Override
    public int getItemCount() {
        return functionBeans.size();
    }

    /**
     * Non-static inner class, so bind can reach the adapter's click field.
     */
    class ServerHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView des;

        public ServerHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder and reused each time the holder is rebound.
            icon = itemView.findViewById(R.id.serverIcon);
            des = itemView.findViewById(R.id.serverDes);
        }

        public void bind(ServerBean bean) {
            icon.setImageResource(bean.getIconRes());
            des.setText(bean.getDes());
            // The listener is replaced on every bind, so a recycled row reports the bean it
            // currently shows.
            itemView.setOnClickListener(v -> {
                if (click != null) {
                    click.click(bean);
                }
            });
        }
    }

    public interface ItemClick {
        void click(ServerBean serverBean);
    }
}
