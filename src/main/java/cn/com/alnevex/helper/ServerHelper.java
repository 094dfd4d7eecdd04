/*
 * Turns the function list of a service bean into ServerBean items for display, each paired with an
 * icon resource and a label. Only entries whose enable value is 1 are kept, in their original
 * order. The type string picks the icon and the label. A known type gets its own icon and label,
 * and any other type is still added, with icon 0 and an empty label. If the list is null or empty,
 * the result is an empty list, never null.
 */
package cn.com.alnevex.helper;

import android.content.Context;
import android.text.TextUtils;

import cn.com.alnevex.motorcade.OpenSurServiceBean;
import cn.com.alnevex.motorcade.ServerBean;
import cn.com.alnevex.nev.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ServerHelper {

    /**
     * These constants must match the type strings from the service exactly, since the switch
     * compares them as case-sensitive strings.
     */
    public static final String WIFI = "wifi";
    public static final String MANUAL = "manual";
    public static final String MAINTENANCE = "maintenance";
    public static final String CARMACHINE = "carMachine";
    public static final String NAVTOCAR = "navToCar";
    public static final String FENCE = "fence";
    public static final String ADDRESS = "address";
    public static final String MALL = "mall";
    /**
     *
     * @return 获取权限内服务
     */
    public static List<ServerBean> initEnableServers(WeakReference<Context> contextWeakReference,OpenSurServiceBean openSurServiceBean) {
        List<ServerBean> enableServers = new ArrayList<>();
        if (openSurServiceBean.getFuncs() == null || openSurServiceBean.getFuncs().isEmpty()) {
            return enableServers;
        }

        for (OpenSurServiceBean.FunctionBean functionBean : openSurServiceBean.getFuncs()) {
            // Entries whose enable value is anything other than 1, such as 0, are left out of the
            // result entirely.
            if (functionBean.getEnable()==1){
                // A switch on a String throws NullPointerException when the value is null, so
                // every enabled entry needs a non-null type.
                switch (functionBean.getType()){
                    case WIFI://wifi设置
                        enableServers.add(new ServerBean(functionBean,R.drawable.server_wifi,"Wi-Fi设置"));
                        break;
                    case MANUAL://行车说明书
                        enableServers.add(new ServerBean(functionBean,R.drawable.server_direction,"行车说明书"));
                        break;
                    case MAINTENANCE://车辆维保
                        // The badge picks the maintenance icon. A null or empty badge gives the
                        // plain icon, the exact string "true" gives the new icon, and any other
                        // value, such as "false" or "TRUE", falls back to the plain icon.
                        enableServers.add(new ServerBean(functionBean,
                                TextUtils.isEmpty(functionBean.getBadge())?R.drawable.server_maintenance:
                                        ("true".equals(functionBean.getBadge())?R.drawable.server_maintenance_new:R.drawable.server_maintenance),
                                "车辆维保"));
                        break;
                    case CARMACHINE://车机服务
                        enableServers.add(new ServerBean(functionBean,R.drawable.server_vehicle,"车机服务"));
                        break;
                    case NAVTOCAR://导航到车
                        enableServers.add(new ServerBean(functionBean,R.drawable.server_navi,"导航到车"));
                        break;
                    case FENCE://电子围栏
                        enableServers.add(new ServerBean(functionBean,R.drawable.server_fence,"电子围栏"));
                        break;
                    case ADDRESS://常用地址
                        enableServers.add(new ServerBean(functionBean,R.drawable.server_common,"常用地址"));
                        break;
                    case MALL://长安商城
                        enableServers.add(new ServerBean(functionBean,R.drawable.server_mart,"长安商城"));
                        break;
                    // Unknown types are not dropped. They come back with a zero icon resource and
                    // an empty label, so callers must handle both.
                    default://未知类型：无图标、无名称
                        enableServers.add(new ServerBean(functionBean,0,""));
                        break;
                }
            }
        }
        return  enableServers;
    }
}
