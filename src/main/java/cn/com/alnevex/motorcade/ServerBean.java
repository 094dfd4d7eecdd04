/*
 * Pairs one function entry from the request with a drawable resource id and a display text. The
 * values are set only through the constructor, since there are no setters.
 */
package cn.com.alnevex.motorcade;

/**
 * One service tile: the page's function, its icon and its name.
 */
public class ServerBean {
    private OpenSurServiceBean.FunctionBean functionBean;
    private int iconRes;
    private String des;

    public ServerBean(OpenSurServiceBean.FunctionBean functionBean, int iconRes, String des) {
        this.functionBean = functionBean;
        this.iconRes = iconRes;
        this.des = des;
    }

    public OpenSurServiceBean.FunctionBean getFunctionBean() {
        return functionBean;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getDes() {
        return des;
    }
}
