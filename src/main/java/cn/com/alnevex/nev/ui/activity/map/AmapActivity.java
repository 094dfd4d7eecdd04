/*
 * Base map screen built on the AMap SDK: a subclass supplies the MapView, its own map setup and
 * whether to show the location dot, and gets location tracking with a first-fix camera move.
 * onCreate forwards state to the MapView, takes its AMap and asks the permission dispatcher to
 * call startLocation once permissions are held. startLocation applies fixed UI settings, runs
 * setUpMap and installs this class as the location source. The map then calls activate, which
 * starts a location client feeding onLocationChanged until deactivate stops it, while lifecycle
 * callbacks are forwarded to the MapView.
 */
package cn.com.alnevex.nev.ui.activity.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;

import cn.com.alnevex.helper.NeedPermissionDialog;
import cn.com.alnevex.nev.R;
import cn.com.alnevex.nev.ui.activity.AndroidActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import permissions.dispatcher.PermissionRequest;

public abstract class AmapActivity extends AndroidActivity implements LocationSource, AMapLocationListener {
    /**
     * Last successful fix, set only in onLocationChanged; null until the first one arrives.
     */
    protected AMapLocation currentLocation;
    protected AMap aMap;
    /**
     * Zoom used by the first-fix move and by move(); it lies inside the 3 to 19 range set in
     * initMapSetting.
     */
    protected final static float DEF_ZOOM = 13;
    /**
     * Map-side listener handed over in activate and cleared in deactivate; fixes are forwarded
     * only while it is set.
     */
    private OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    /**
     * When true, the next successful fix centres the camera and sets it back to false;
     * moveToNowLocation can arm it again.
     */
    protected Boolean isFirstLocation = true;

    /**
     * Starts the given subclass with a plain Intent, so it receives no extras.
     */
    public static void launch(Activity activity, Class<? extends AmapActivity> amapActivityClass) {
        activity.startActivity(new Intent(activity, amapActivityClass));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subclass hook, empty by default, run before the MapView receives onCreate.
        readyBeforeLocation();
        getMapView().onCreate(savedInstanceState);
        // aMap must be set before the permission check, because startLocation can run straight
        // away when permissions are already held and initMapSetting uses aMap.
        if (aMap == null) {
            aMap = getMapView().getMap();
        }
        // When permissions are missing, startLocation runs later from onRequestPermissionsResult
        // instead.
        AmapActivityPermissionsDispatcher.startLocationWithPermissionCheck(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getMapView().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getMapView().onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getMapView().onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Routes the result to the dispatcher, which calls startLocation, permissionDenied or
        // permissionNeverAsk.
        AmapActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void finish() {
        super.finish();
        // The slide animation is applied on every finish, including a back press.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView writes its own state into the same bundle that onCreate later passes back to
        // it.
        getMapView().onSaveInstanceState(outState);

    }

    public abstract MapView getMapView();

    public abstract void setUpMap();

    /**
     * Disables the location button, scale bar, zoom buttons, rotation and tilt, and clamps zoom to
     * levels 3 through 19.
     */
    private void initMapSetting() {
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setScaleControlsEnabled(false);
        uiSettings.setLogoPosition(1);
        uiSettings.setLogoBottomMargin(-500);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        aMap.setMaxZoomLevel(19f);
        aMap.setMinZoomLevel(3f);
    }

    private void initLocation() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point));
        myLocationStyle.myLocationType(6);
        myLocationStyle.showMyLocation(bluePointVisible());//设置是否显示定位小蓝点，用于满足只想使用定位，不想使用定位小蓝点的场景，设置false以后图面上不再有定位蓝点的概念，但是会持续回调位置信息。
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
    }


    /**
     * Order matters: map settings first, then the subclass's setUpMap, and only then the location
     * layer, whose enabling makes the map call activate; it is called by the dispatcher once
     * permissions are granted.
     */
    public void startLocation() {
        initMapSetting();
        setUpMap();
        initLocation();
    }

    /**
     * Passing true makes the next fix move the camera again; false keeps the camera where it is.
     */
    protected void moveToNowLocation(Boolean needMoveToCurrentPosition) {
        this.isFirstLocation = needMoveToCurrentPosition;
    }

    public void showRationale(final PermissionRequest request) {
        // Gives the dialog request::proceed, which repeats the system permission request through
        // the dispatcher.
        new NeedPermissionDialog(this).access(request::proceed).show();
    }

    /**
     * Empty, so a refusal leaves startLocation uncalled: neither the map settings nor the location
     * layer are applied.
     */
    public void permissionDenied() {
    }

    public void permissionNeverAsk() {
    }

    /**
     * Read once, when initLocation builds the location style.
     */
    protected abstract Boolean bluePointVisible();

    // 以下是关于地图的处理
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes arriving after deactivate, when the listener is null, or with a non-zero error
        // code are dropped without touching currentLocation.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                currentLocation = amapLocation;
                mListener.onLocationChanged(amapLocation);
                if (isFirstLocation) {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()), DEF_ZOOM));
                    isFirstLocation = false;
                }
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        // The client is built only once per activation; a second activate call just replaces the
        // listener.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();// 开始定位
        }
    }

    @Override
    public void deactivate() {
        // The map deactivates the layer when it is turned off or the map view is destroyed;
        // activate() builds a new client if it is turned on again.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    protected void readyBeforeLocation() {
    }

    /**
     * Always animates to DEF_ZOOM, whatever the current zoom.
     */
    protected void move(LatLng latLng) {
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEF_ZOOM));
    }

    /**
     * rId must name a drawable; each call adds another marker, and none are removed here.
     */
    protected void addMarker(LatLng latLng,@DrawableRes int rId) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(rId));
        aMap.addMarker(markerOptions);
    }
}
