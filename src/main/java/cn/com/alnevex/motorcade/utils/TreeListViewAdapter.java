/*
 * Adapts a tree of Node objects for a ListView. The tree is built from a flat list of records
 * through TreeHelper, with a chosen default expansion depth. mAllNodes holds the result of
 * TreeHelper.getSortedNodes, and nodes holds the rows to show, derived from it by
 * TreeHelper.filterVisibleNode. The ListView reads only nodes. expandOrCollapse flips a node's
 * expand flag and rebuilds nodes, while row clicks go to a registered OnTreeNodeClickListener with
 * an adjusted index. Subclasses build each row in getConvertView, and getView then indents it by
 * depth.
 */
package cn.com.alnevex.motorcade.utils;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * 构建树形模型的Adapter，数据具有固定格式： ID,name,pid 可以设定展开的层级
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

    private String TAG = "TreeListViewAdapter";
    /**
     * 展示的节点集合
     */
    protected List<Node> nodes;
    /**
     * 所有的节点Node集合
     */
    protected List<Node> mAllNodes;
    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * 节点的点击事件
     */
    private OnTreeNodeClickListener onTreeNodeClickListener;
    /**
     * @param mTree    listview对象
     * @param context
     * @param datas    原始数据
     * @param defaultExpandLevel 节点默认展开层级
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     */
    public TreeListViewAdapter(ListView mTree, Context context, List<T> datas,
                               int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException {
        this.mContext = context;
        /**
         * 处理后的结果集
         */
        mAllNodes = TreeHelper.getSortedNodes(datas, defaultExpandLevel);

        // The display list is derived from mAllNodes here and again in expandOrCollapse whenever
        // an expand flag changes; getCount, getItem and getView read only this list.
        nodes = TreeHelper.filterVisibleNode(mAllNodes);
        mInflater = LayoutInflater.from(context);
        // 设置节点点击时，可以展开以及关闭；并且将ItemClick事件继续往外公布O(∩_∩)O哈哈~
        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Clicks do nothing unless a listener is registered, and the click itself never
                // toggles expansion; only expandOrCollapse does that.
                if (onTreeNodeClickListener != null) {
                   Log.e(TAG,"position--->"+position+",nodes.size()--->"+nodes.size());
                    // Starts from the visible position and, for every earlier collapsed row, adds
                    // its child count plus each child's own child count, two levels deep. Example:
                    // row 0 is collapsed with 2 children that each have 1 child, so clicking
                    // position 1 gives 1 + 2 + 1 + 1 = 5.
                    int resultPosition = position;
                    for (int i = 0; i < position; i++) {
                        if (!nodes.get(i).isExpand()) {
                            resultPosition += nodes.get(i).getChildren().size();
                            Log.e(TAG,"newIndex--->"+resultPosition+",nodes.get(i).getChildren().size()--->"+nodes.get(i).getChildren().size()+" ,i--->"+i);
                            if (nodes.get(i).getChildren() != null && nodes.get(i).getChildren().size() > 0) {
                                List<Node> children = nodes.get(i).getChildren();
                                for (int j = 0; j < children.size(); j++) {
                                    Log.e(TAG,"newIndex--->"+resultPosition+",children.get(j).getChildren().size()--->"+children.get(j).getChildren().size()+" ,j--->"+j);
                                    resultPosition += children.get(j).getChildren().size();
                                }
                            }
                        }
                    }
                    Log.e(TAG,"newIndex--->"+resultPosition);
                    onTreeNodeClickListener.onClick(nodes.get(position),resultPosition);
                }
            }
        });
    }

    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position); //返回给调用者的数据，1 表示点击的节点数据，2 表示点击的节点的position
    }

    /**
     * 注册展开或关闭节点监听事件
     */
    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    /**
     * 相应ListView的点击事件 展开或关闭某节点
     */
    public void expandOrCollapse(int position) {
        /**
         * 展开或关闭两种情况只针对非叶子节点
         */
        Node n = nodes.get(position);
        // Leaves are ignored; for other nodes the flag flips, the visible list is rebuilt and the
        // ListView redraws, so the positions of later rows shift.
        if (n != null) {// 排除传入参数错误异常
            if (!n.isLeaf()) {
                n.setExpand(!n.isExpand());
                nodes = TreeHelper.filterVisibleNode(mAllNodes);
                notifyDataSetChanged();// 刷新视图
            }
        }
    }

    /**
     * 获取节点数目
     */
    @Override
    public int getCount() {
        return nodes.size();
    }

    @Override
    public Object getItem(int position) {
        return nodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so a node gets a different id after rows above it expand or
        // collapse.
        return position;
    }

    /**
     * 设置缩进（层次感）和图标
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = nodes.get(position);
        convertView = getConvertView(node, position, convertView, parent);
        // 设置内边距
        convertView.setPadding(node.getLevel() * 30, 3, 3, 3);
        return convertView;
    }

    /**
     * Subclasses build or reuse the row view for a node; it must not be null, since getView sets
     * its padding.
     */
    public abstract View getConvertView(Node node, int position,
                                        View convertView, ViewGroup parent);


}
