package cn.com.alnevex.motorcade.utils;

/**
 * One entry of a PDF outline: its id, its parent's id (-1 for none), its title and its page.
 */
public class FileBean {
    @TreeNodeId
    private int id;
    @TreeNodePid
    private int parentId;
    @TreeNodeLabel
    private String label;
    private int page;

    public FileBean(int id, int parentId, String label, int page) {
        this.id = id;
        this.parentId = parentId;
        this.label = label;
        this.page = page;
    }
}
