/*
 * Turns annotated beans into linked Node objects and flattens them for a list. convertDatas2Nodes
 * reads each bean's id, parent id and label by reflection, then links every node to the node whose
 * id matches its parent id. getSortedNodes walks each root depth-first and sets the expand state
 * by depth. filterVisibleNode keeps only nodes whose whole ancestor chain is expanded. A parent id
 * that matches no node, or that would close a cycle, leaves the node as a root.
 */
package cn.com.alnevex.motorcade.utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds Nodes from beans whose fields carry @TreeNodeId, @TreeNodePid and @TreeNodeLabel.
 */
public class TreeHelper {

    /**
     * All nodes in tree order (each node followed by its subtree, siblings in data order). Nodes
     * above defaultExpandLevel levels deep start collapsed.
     */
    public static <T> List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        List<Node> nodes = convertDatas2Nodes(datas);
        List<Node> result = new ArrayList<>();
        for (Node node : nodes) {
            if (node.isRoot()) {
                // Roots start at level 1, and a node at depth d is expanded when d <=
                // defaultExpandLevel. With 1, only roots are open, so their children show; with 0,
                // only roots are visible.
                addNode(result, node, defaultExpandLevel, 1);
            }
        }
        return result;
    }

    /**
     * The nodes whose ancestors are all expanded, in the same order.
     */
    public static List<Node> filterVisibleNode(List<Node> nodes) {
        List<Node> result = new ArrayList<>();
        for (Node node : nodes) {
            // Roots always pass, and any other node passes only while all its ancestors are
            // expanded.
            if (node.isParentExpand()) {
                result.add(node);
            }
        }
        return result;
    }

    private static <T> List<Node> convertDatas2Nodes(List<T> datas) throws IllegalAccessException {
        List<Node> nodes = new ArrayList<>();
        Map<Integer, Node> byId = new HashMap<>();
        for (T t : datas) {
            Integer id = null;
            Integer pId = null;
            String label = null;
            // Only fields declared on the bean's own class are read, not inherited ones; if two
            // fields carry the same annotation, the later one overwrites the earlier.
            for (Field f : t.getClass().getDeclaredFields()) {
                f.setAccessible(true);
                if (f.getAnnotation(TreeNodeId.class) != null) {
                    // Id and parent id must hold numbers; a null value throws NullPointerException
                    // and a non-number throws ClassCastException.
                    id = ((Number) f.get(t)).intValue();
                } else if (f.getAnnotation(TreeNodePid.class) != null) {
                    pId = ((Number) f.get(t)).intValue();
                } else if (f.getAnnotation(TreeNodeLabel.class) != null) {
                    Object value = f.get(t);
                    // A null label becomes an empty string.
                    label = value == null ? "" : value.toString();
                }
            }
            if (id == null || pId == null) {
                throw new IllegalArgumentException(t.getClass().getName() + " lacks @TreeNodeId or @TreeNodePid");
            }
            Node node = new Node(id, pId, label);
            nodes.add(node);
            // A duplicate id replaces the earlier node in the map, so children link to the last
            // bean with that id, while both nodes stay in the list.
            byId.put(id, node);
        }
        for (Node node : nodes) {
            Node parent = byId.get(node.getpId());
            // Skips self-parenting and any link that would make a descendant this node's parent.
            // With A(pId B) listed before B(pId A), A becomes B's child and B stays a root.
            if (parent != null && parent != node && !isAncestor(node, parent)) {
                node.setParent(parent);
                parent.getChildren().add(node);
            }
        }
        return nodes;
    }

    private static boolean isAncestor(Node node, Node other) {
        for (Node p = other; p != null; p = p.getParent()) {
            if (p == node) {
                return true;
            }
        }
        return false;
    }

    private static void addNode(List<Node> result, Node node, int defaultExpandLevel, int level) {
        result.add(node);
        // Expansion depends only on depth here; any earlier expand state is overwritten.
        node.setExpand(level <= defaultExpandLevel);
        for (Node child : node.getChildren()) {
            addNode(result, child, defaultExpandLevel, level + 1);
        }
    }
}
