/*
 * Shows the details of one vehicle message: plate, time, address and description in text views, a
 * title chosen by message type, and a marker at the message's coordinates. readyBeforeLocation
 * parses the JSON map from the "extra" intent extra and stores the point in target. setUpMap then
 * marks that point, or shows a toast and moves to the current location when no point was given.
 */
package cn.com.alnevex.nev.ui.activity.map;

import android.text.TextUtils;
import android.widget.TextView;

import cn.com.alnevex.changancv.tools.GsonUtil;
import cn.com.alnevex.changancv.tools.ToastUtil;
import cn.com.alnevex.nev.R;
import cn.com.alnevex.widget.BaseTitle;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class MessageDetailActivity extends AmapActivity {

    private TextView plateTv,timeTv,addressTv,typeTv;
    private BaseTitle mTitle;
    private String title="",address="",time="",desc="",plate="";
    private LatLng target;
    private Map<String,String> param ;



    @Override
    public MapView getMapView() {
        return findViewById(R.id.mMapView);
    }

    @Override
    public void setUpMap() {
        // target is assigned only in readyBeforeLocation, from the JSON lat and lng.
        if(target ==null){
            ToastUtil.show(this,"位置信息缺失");
            moveToNowLocation(true);
        }else {
            // A description of exactly "点火" gets map_point_mark1; any other or missing description
            // gets map_point_mark2.
            if( desc !=null&&desc.equals("点火"))
                addMarker(target,R.mipmap.map_point_mark1);
            else
                addMarker(target,R.mipmap.map_point_mark2);
            move(target);
        }
    }

    @Override
    protected void readyBeforeLocation() {
        super.readyBeforeLocation();
        moveToNowLocation(false);
        mTitle=findViewById(R.id.mTitle);
        plateTv=findViewById(R.id.plateTv);
        timeTv=findViewById(R.id.timeTv);
        addressTv=findViewById(R.id.addressTv);
        typeTv=findViewById(R.id.typeTv);

        param= GsonUtil.parseJsonWithGson(getIntent().getStringExtra("extra"),new TypeToken<Map<String,String>>(){}.getType());
        if(param !=null){
            plate=param.get("name");
            address=param.get("address");
            time=param.get("time");
            desc=param.get("desc");

            plateTv.setText(plate);
            timeTv.setText(time);
            typeTv.setText(desc);
            addressTv.setText(address);

            // Types other than EVENT_FENCE and IGNITION keep the empty title.
            if("EVENT_FENCE".equals(param.get("type"))){
                title="电子围栏";
            }

            if("IGNITION".equals(param.get("type"))){
                title="车辆点熄火";
            }

            mTitle.setTitle(title);

            String lat=param.get("lat");
            String lng=param.get("lng");
            // Both coordinates must be non-empty; otherwise target stays null and setUpMap falls
            // back to the current location.
            if(!TextUtils.isEmpty(lat)&&!TextUtils.isEmpty(lng)){
                target=new LatLng(Double.valueOf(lat),Double.valueOf(lng));
            }


        }else {
            ToastUtil.show(this,"详细信息缺失");
        }
    }

    @Override
    protected Boolean bluePointVisible() {
        return false;
    }

    @Override
    public int layoutId() {
        return R.layout.activity_message_detail;
    }

}
