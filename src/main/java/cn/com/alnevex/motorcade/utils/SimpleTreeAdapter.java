/*
 * Provides the row for each tree node and sets its label text. tree_list_item is inflated only
 * when no recycled view is passed in.
 */
package cn.com.alnevex.motorcade.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import cn.com.alnevex.nev.R;

/**
 * Shows each node's label in a tree_list_item row.
 */
public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {

    public SimpleTreeAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        super(mTree, context, datas, defaultExpandLevel);
    }

    @Override
    public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing parent with false gives the row the list's layout parameters without
            // attaching it; the ListView adds the row itself.
            convertView = mInflater.inflate(R.layout.tree_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tree_node_label)).setText(node.getName());
        return convertView;
    }
}
