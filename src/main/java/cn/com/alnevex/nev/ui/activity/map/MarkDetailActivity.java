/*
 * Shows one place on the map with a marker, a title and two address labels, and offers navigation
 * to it through a NaviDialog. The TAG_FROM extra picks the marker icon, the title and a default
 * navigation label. The point then comes either from a LatLng extra, which is reverse-geocoded to
 * fill the labels, or from a JSON map. Coordinates in that map are used directly, and without them
 * the place name is forward-geocoded. The geocoder callbacks write the shared gaodeLatLng and
 * navName, which the navigation button and dialog read later.
 */
package cn.com.alnevex.nev.ui.activity.map;

import android.text.TextUtils;
import android.widget.TextView;

import cn.com.alnevex.changancv.tools.GsonUtil;
import cn.com.alnevex.changancv.tools.ToastUtil;
import cn.com.alnevex.helper.NaviDialog;
import cn.com.alnevex.nev.R;
import cn.com.alnevex.util.MapUtils;
import cn.com.alnevex.widget.BaseTitle;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.AoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

/**
 * 地点详情
 */
public class MarkDetailActivity extends AmapActivity implements GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Intent extra keys: TAG_FROM holds one of the FROM_ codes below, and TAG_POINT holds a
     * parcelable LatLng.
     */
    public static final String TAG_FROM="tag_from";
    public static final String TAG_POINT="tag_point";
    public static final int FROM_CHARGE=0;
    public static final int FROM_OIL=1;
    public static final int FROM_PARKING=2;
    public static final int FROM_CLEAR=3;
    public static final int FROM_CAR=4;
    public static final int FROM_LOCATION=5;
    public static final int FROM_NEAR=6;

    private Map<String,String> param ;

    /**
     * Stays FROM_CAR when the intent carries no TAG_FROM extra.
     */
    private int from=FROM_CAR;

    private TextView poiTv,detailTv;

    /**
     * Marker icon id, set in setUpMap before any addMarker call, including the one made later from
     * the async geocode callback.
     */
    private int pointRes;

    /**
     * Point to mark and navigate to. It stays null until an extra, the JSON coordinates or a
     * geocode result supplies one, and while it is null the navigation button shows a failure
     * toast.
     */
    LatLng gaodeLatLng;

    private NaviDialog naviDialog;

    /**
     * Label passed to the navigation apps and shown in poiTv. It starts as a per-type default and
     * may be replaced by the place name, the address, or a geocoded building or area name.
     */
    private String navName="";

    private GeocodeSearch geocoderSearch;
    private BaseTitle title;

    @Override
    protected Boolean bluePointVisible() {
        return true;
    }

    @Override
    protected void readyBeforeLocation() {
        super.readyBeforeLocation();
        moveToNowLocation(false);
        // setUpMap switches on from and calls title.setTitle, and both are assigned only here.
        from=getIntent().getIntExtra(TAG_FROM,FROM_CAR);
        title=findViewById(R.id.mTitle);
        poiTv=findViewById(R.id.addressTv);
        detailTv=findViewById(R.id.addressDetailTv);

        naviDialog = new NaviDialog(this);
        naviDialog.setNaviListener(new NaviDialog.NaviListener() {
            @Override
            public void gaode(LatLng latLng) {
                // latLng is the point the dialog was shown with, which is gaodeLatLng at the
                // moment of the click.
                MapUtils.startNaviGao(new WeakReference<>(MarkDetailActivity.this),latLng,navName);
            }

            @Override
            public void baidu(LatLng latLng) {
                MapUtils.startNaviBaidu(new WeakReference<>(MarkDetailActivity.this),latLng,navName);
            }
        });


        findViewById(R.id.navBtn).setOnClickListener(v -> {
            if( gaodeLatLng !=null)
                naviDialog .showNaviMapDialog(gaodeLatLng);
            else
                ToastUtil.show(this,"获取地理位置失败");
        });

    }



    @Override
    public MapView getMapView() {
        return  findViewById(R.id.detailMapView);
    }

    @Override
    public void setUpMap() {
        // The listener is registered before any query below, so the async results reach
        // onRegeocodeSearched and onGeocodeSearched.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        // FROM_CHARGE through FROM_CAR read the point from TAG_POINT. FROM_LOCATION and FROM_NEAR
        // read a JSON string map under "extra". Any other value leaves the marker, title and labels
        // unset.
        switch (from){
            case FROM_CHARGE:
                pointRes=R.drawable.map_point_blue;
                title.setTitle("地点详情");
                navName="充电桩位置";
                searchLatlngAndMove();
                break;
            case FROM_OIL:
                pointRes=R.drawable.map_point_blue;
                title.setTitle("地点详情");
                navName="加油站位置";
                searchLatlngAndMove();
                break;
            case FROM_PARKING:
                pointRes=R.drawable.map_point_blue;
                title.setTitle("地点详情");
                navName="停车位位置";
                searchLatlngAndMove();
                break;
            case FROM_CLEAR:
                pointRes=R.drawable.map_point_blue;
                title.setTitle("地点详情");
                navName="洗车位置";
                searchLatlngAndMove();
                break;
            case FROM_CAR:
                pointRes=R.drawable.point_car;
                navName="车辆位置";
                title.setTitle("车辆位置");
                searchLatlngAndMove();
                break;
            case FROM_LOCATION:
            case FROM_NEAR:// 附近车辆
                title.setTitle("地点详情");
                // The extra is parsed as a flat string-to-string map, so lat and lng arrive as
                // text and are converted below.
                param= GsonUtil.parseJsonWithGson(getIntent().getStringExtra("extra"),new TypeToken<Map<String,String>>(){}.getType());
                String lat=param.get("lat");
                String lng=param.get("lng");
                String name=param.get("name");
                String address=param.get("address");
                String status=param.get("status");//车辆状态

                // A status of "1" picks map_point_mark1; any other value, including a missing one,
                // picks map_point_mark2.
                if( status !=null &&status.equals("1")){
                    pointRes=R.mipmap.map_point_mark1;
                }else {
                    pointRes=R.mipmap.map_point_mark2;
                }

                // Both coordinates must be non-empty. For example, lat "29.56" and lng "106.55"
                // become LatLng(29.56, 106.55). With either one missing, the point stays null and
                // the place is searched for by name instead.
                if(!TextUtils.isEmpty(lat)&&!TextUtils.isEmpty(lng)){
                    gaodeLatLng=new LatLng(Double.valueOf(lat),Double.valueOf(lng));
                }

                // The name wins over the address. When both are empty, navName keeps its initial
                // empty string on this path.
                if(!TextUtils.isEmpty(name)){
                    navName=name;
                }else if(!TextUtils.isEmpty(address)){
                    navName=address;
                }

                if(gaodeLatLng ==null) {
                    // Forward geocode of the label with an empty city argument. The marker and
                    // labels appear only if onGeocodeSearched gets a match.
                    geocoderSearch.getFromLocationNameAsyn(new GeocodeQuery(navName, ""));
                }else {
                    addMarker(gaodeLatLng,pointRes);
                    move(gaodeLatLng);
                    // The labels come from a reverse geocode only when the JSON gave neither a
                    // name nor an address.
                    if(TextUtils.isEmpty(name)&&TextUtils.isEmpty(address)){
                        // 200 is the search radius around the point, and GeocodeSearch.AMAP states
                        // that the point uses AMap coordinates.
                        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(new LatLonPoint(gaodeLatLng.latitude, gaodeLatLng.longitude), 200, GeocodeSearch.AMAP);
                        geocoderSearch.getFromLocationAsyn(regeocodeQuery);// 设置异步逆地理编码请求
                        //根据经纬度反编码获取地址
                    }else {
                        poiTv.setText(name);
                        detailTv.setText(address);
                    }
                }

                break;
        }
    }

    private void searchLatlngAndMove() {
        // Without a TAG_POINT extra nothing is marked and gaodeLatLng stays null, so the
        // navigation button shows the failure toast.
        gaodeLatLng= getIntent().getParcelableExtra (TAG_POINT);
        if(gaodeLatLng !=null){
            RegeocodeQuery regeocodeQuery = new RegeocodeQuery(new LatLonPoint(gaodeLatLng.latitude, gaodeLatLng.longitude), 200, GeocodeSearch.AMAP);
            // The query is sent before the marker is added; the labels fill in later, when
            // onRegeocodeSearched runs.
            geocoderSearch.getFromLocationAsyn(regeocodeQuery);// 设置异步逆地理编码请求
            //根据经纬度反编码获取地址
            addMarker(gaodeLatLng,pointRes);
            move(gaodeLatLng);
        }

    }

    @Override
    public int layoutId() {
        return R.layout.activity_mark_detail;
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {
        // The result code is not checked; any non-null result is used.
        if( regeocodeResult !=null){
            RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
            LogUtil.d("regeocodeResult   "+regeocodeAddress.getAdCode());
            LogUtil.d("regeocodeResult   "+regeocodeAddress.getBuilding());
            LogUtil.d("regeocodeResult   "+regeocodeAddress.getCity());
            LogUtil.d("regeocodeResult   "+regeocodeAddress.getCityCode());
            LogUtil.d("regeocodeResult   "+regeocodeAddress.getCountry());
            LogUtil.d("regeocodeResult   "+regeocodeAddress.getDistrict());
            LogUtil.d("regeocodeResult   "+regeocodeAddress.getFormatAddress());
            LogUtil.d("regeocodeResult   "+regeocodeAddress.getNeighborhood());
            LogUtil.d("regeocodeResult   "+regeocodeAddress.getProvince());
            LogUtil.d("regeocodeResult   "+regeocodeAddress.getTowncode());
            LogUtil.d("regeocodeResult   "+regeocodeAddress.getTownship());
            List<AoiItem> aoiItems=regeocodeAddress.getAois();
            regeocodeAddress.getBusinessAreas();
            regeocodeAddress.getCrossroads();
            regeocodeAddress.getPois();
            regeocodeAddress.getRoads();
            // The building name comes first, then the first AOI name. With neither, navName keeps
            // its per-type default.
            if( !TextUtils.isEmpty(regeocodeAddress.getBuilding())){
                navName=regeocodeAddress.getBuilding();
            }else {
                 if(aoiItems!=null&&aoiItems.size()>0){
                    navName=aoiItems.get(0).getAoiName();
                 }
            }
            poiTv.setText(navName);
            detailTv.setText(regeocodeAddress.getFormatAddress());
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {
        // Only the first match is used. Its building name, when present, replaces the navigation
        // label. A failed search (no result) or no match leaves the map and labels unset.
        GeocodeAddress geocodeAddress= geocodeResult == null || geocodeResult.getGeocodeAddressList().isEmpty() ? null : geocodeResult.getGeocodeAddressList().get(0);
        if( geocodeAddress !=null){
            LatLonPoint latLonPoint=geocodeAddress.getLatLonPoint();
            // Replaces any null point, so the navigation button works from now on.
            gaodeLatLng = new LatLng(latLonPoint.getLatitude(),latLonPoint.getLongitude());
            addMarker(gaodeLatLng,pointRes);
            move(gaodeLatLng);
            if( !TextUtils.isEmpty(geocodeAddress.getBuilding())){
                navName=geocodeAddress.getBuilding();
            }
            poiTv.setText(navName);
            detailTv.setText(geocodeAddress.getFormatAddress());
        }
    }
}
