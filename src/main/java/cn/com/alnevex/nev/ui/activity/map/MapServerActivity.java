/*
 * Shows an AMap map centred on the car or the user, with a bottom panel of service shortcuts and
 * nearby place searches. onCreate reads the car position from the intent, sets up the map, views
 * and a broadcast receiver for car moves, then asks for the location permission. Once it is
 * granted, setUpMap turns on the location layer, so the map calls activate, which starts the
 * location client. Location fixes update nowUserLocation and currentCityCode. Ticking a category
 * box runs a POI search that ends in onPoiSearched. Tapping a marker opens MarkDetailActivity, and
 * text in the search dialog is answered through onGetInputtips; the shared locationCar flag picks
 * the centre of each search.
 */
package cn.com.alnevex.nev.ui.activity.map;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import cn.com.alnevex.changancv.tools.DisplayUtil;
import cn.com.alnevex.changancv.tools.GsonUtil;
import cn.com.alnevex.changancv.tools.ToastUtil;
import cn.com.alnevex.helper.NeedPermissionDialog;
import cn.com.alnevex.helper.ServerHelper;
import cn.com.alnevex.motorcade.OpenSurServiceBean;
import cn.com.alnevex.motorcade.ServerBean;
import cn.com.alnevex.nev.R;
import cn.com.alnevex.nev.SimpleAnimatorListener;
import cn.com.alnevex.nev.bean.PoiBean;
import cn.com.alnevex.nev.ui.activity.AndroidActivity;
import cn.com.alnevex.nev.ui.adapter.ServerAapter;
import cn.com.alnevex.widget.SearchDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The annotation processor generates MapServerActivityPermissionsDispatcher, which onCreate and
 * onRequestPermissionsResult call; the annotated methods near the end of the class are its
 * callbacks.
 */
@RuntimePermissions
public class MapServerActivity extends AndroidActivity implements LocationSource, AMapLocationListener, PoiSearch.OnPoiSearchListener, AMap.OnMarkerClickListener, Inputtips.InputtipsListener {
    /**
     * The map view only works if it gets the activity's lifecycle calls; onCreate, onResume,
     * onPause, onSaveInstanceState and onDestroy each forward theirs.
     */
    private MapView mMapView;
    private ServerAapter serverAdapter;
    private RecyclerView serverItems;
    private AMapLocationClient mlocationClient;
    private AMap mMap;
    /**
     * Zoom level used by both moveToCar and moveToUser.
     */
    private static final int DEF_SCALE = 15;
    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * Both are rebuilt by doSearchInfo for every search, so only the latest search's listener and
     * query are kept.
     */
    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    private LinearLayout bottomRoot;
    /**
     * How far the bottom panel slides down when closed, in pixels; it stays 0 until the first
     * window focus measures the grid.
     */
    private int closeHeight;
    private ImageView expendIv;
    private RadioGroup optionGp;
    private CheckBox roadCb;
    private SearchDialog searchDialog;
    private Inputtips inputTips;
    /**
     * Stays null until buildQuery runs from the search dialog's poiName callback.
     */
    private InputtipsQuery inputtipsQuery;
    /**
     * Taken from every non-null location fix, including failed ones; empty until the first fix
     * arrives.
     */
    private String currentCityCode = "";
    private ImageView locationIv;
    private ImageView userIv;

    public MapServerActivity() {
        mMapView = null;
    }

    @Override
    public int layoutId() {
        return R.layout.activity_map_server;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG + "  onCreate start");
        super.onCreate(savedInstanceState);
        // With no extra, or no location in it, carLocation stays null: moveToCar then toasts and
        // no car marker is drawn until a car-location broadcast arrives.
        openSurServiceBean = (OpenSurServiceBean) getIntent().getSerializableExtra("TAG_JUMP");
        if (openSurServiceBean != null && openSurServiceBean.getLocation() != null){
            carLocation = new LatLng(openSurServiceBean.getLocation().getLat(),openSurServiceBean.getLocation().getLng());
        }
        mMapView = findViewById(R.id.mapView);
        // The map view must get onCreate with the saved state before the map object is read from
        // it.
        mMapView.onCreate(savedInstanceState);
        if (mMap == null) {
            mMap = mMapView.getMap();
        }
        initMapSetting();
        // setUpView reads openSurServiceBean to build the service list, so it must run after the
        // intent is read above.
        setUpView();
        // Paired with unregisterReceiver in onDestroy; the receiver updates carLocation and the
        // car marker.
        registerReceiver(carLocationReceiver, new IntentFilter("updateCarLocation"));
        // setUpMap, and with it the location layer, the first car marker and the first camera
        // move, runs only once the location permission is granted.
        MapServerActivityPermissionsDispatcher.startLocationWithPermissionCheck(this);
        LogUtil.d(TAG + "  onCreate end");
    }

    private void setUpMap() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point));// 设置小蓝点的图标
        myLocationStyle.myLocationType(6);
        mMap.setMyLocationStyle(myLocationStyle);
        // With this set, enabling the location layer makes the map call activate, and turning it
        // off calls deactivate.
        mMap.setLocationSource(this);// 设置定位监听
        mMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        mMap.setOnMarkerClickListener(this);
        // The marker is drawn before the camera moves; with no car position, neither happens and a
        // toast shows instead.
        addCarMarker();
        moveToCar();
        LogUtil.d(TAG + "  onCreate end");
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(carLocationReceiver);
        mMapView.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MapServerActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        mMapView.setVisibility(View.VISIBLE);
        super.finish();
        // A bean with isPop set leaves with a left-to-right slide; otherwise the screen slides out
        // to the left.
        if (openSurServiceBean != null && openSurServiceBean.isPop()) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    private void initMapSetting() {
        mMap.setMapType(AMap.MAP_TYPE_NORMAL);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setScaleControlsEnabled(false);
        mMap.getUiSettings().setLogoPosition(1);
        mMap.getUiSettings().setLogoBottomMargin(-500);
        mMap.getUiSettings().setZoomControlsEnabled(false);

        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setTiltGesturesEnabled(false);

        // Zoom is clamped to levels 3 through 19; DEF_SCALE of 15 falls inside.
        mMap.setMaxZoomLevel(19);
        mMap.setMinZoomLevel(3);

    }

    private void setUpView() {
        searchDialog = new SearchDialog(this);
        expendIv = findViewById(R.id.expandIv);
        bottomRoot = findViewById(R.id.bottomRoot);
        locationIv = findViewById(R.id.locationBtn);
        userIv = findViewById(R.id.userBtn);
        optionGp = findViewById(R.id.optionRoot);
        roadCb = findViewById(R.id.roadCb);
        serverAdapter = new ServerAapter(this);
        serverItems = findViewById(R.id.serverItems);
        // Five service shortcuts per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
        serverItems.setLayoutManager(gridLayoutManager);
        serverItems.setAdapter(serverAdapter);
        serverItems.setNestedScrollingEnabled(false);
        // Returning true consumes every touch on the panel, so touches on it never reach the map
        // below.
        bottomRoot.setOnTouchListener((view, motionEvent) -> true);
        // The list comes from the intent's bean, which may be null; the activity is passed through
        // a weak reference.
        List<ServerBean> serverBeans = ServerHelper.initEnableServers(new WeakReference<>(this), openSurServiceBean);
        LogUtil.d("items.size  = " + serverBeans.size());
        serverAdapter.initServers(serverBeans);
        // inputtipsQuery is still null here; poiName sets a real query before each request.
        inputTips = new Inputtips(this, inputtipsQuery);
        inputTips.setInputtipsListener(this);
        // isOpen changes only when an animation ends, and the button is unclickable while one
        // runs, so a fast double tap cannot start two slides.
        expendIv.setOnClickListener(view -> {
            if (isOpen) {
                close(200);
            } else {
                open(200);
            }
        });
        // Every click adds fromSurService=1 to the function's params, creating the map if it was
        // null. Types outside the listed cases do nothing.
        serverAdapter.setClick(serverBean -> {
            OpenSurServiceBean.FunctionBean functionBean = serverBean.getFunctionBean();
            String page = functionBean.getPage();
            Map<String, String> paramMap = functionBean.getParam();
            if (paramMap == null) {
                paramMap = new HashMap<>();
            }
            paramMap.put("fromSurService", "1");
            switch (functionBean.getType()) {
                case "manual":
                case "fence":
                case "carMachine":
                case "maintenance":
                case "wifi":
                case "mall":
                case "address":
                    String type = "app";
                    if (page.contains("http") || page.contains("https")) {
                        type = "h5";
                    }
                    // The params go out as a JSON string, and the chosen type is passed as both
                    // the first and third argument.
                    open(type, "openSubService", type, page, GsonUtil.toJsonString(paramMap));
                    break;
                case "navToCar":
                    Intent intent = new Intent(this, MarkDetailActivity.class);
                    // FROM_CAR marks the car as the target, the same code onMarkerClick uses for
                    // it.
                    intent.putExtra(MarkDetailActivity.TAG_POINT, carLocation);
                    intent.putExtra(MarkDetailActivity.TAG_FROM, MarkDetailActivity.FROM_CAR);
                    startActivity(intent);
                    break;
            }
        });

        // Each CheckBox child acts as one category filter. Checking it unchecks the others through
        // checkNo and searches with its keyword. Unchecking it clears all markers and redraws only
        // the car. Example: with the oil box ticked, ticking charge first unchecks oil, whose
        // listener clears the map; then the charging search starts. A box with another id searches
        // with an empty keyword.
        int childCount = optionGp.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = optionGp.getChildAt(i);
            if (child instanceof CheckBox) {
                CheckBox cb = (CheckBox) child;
                cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    int id = buttonView.getId();
                    if (isChecked) {
                        checkNo(id);
                        String poiName = "";
                        switch (id) {
                            case R.id.oilRb:
                                poiName = "加油站";
                                break;
                            case R.id.chargeRb:
                                poiName = "充电桩";
                                break;
                            case R.id.parkRb:
                                poiName = "停车";
                                break;
                            case R.id.clearRb:
                                poiName = "洗车";
                                break;
                        }
                        doSearchInfo(poiName);
                    } else {
                        mMap.clear();
                        addCarMarker();
                    }
                });
            }
        }
        // Fires when the group's checked id changes, and uses the same id-to-keyword mapping as
        // the boxes above.
        optionGp.setOnCheckedChangeListener((group, checkId) -> {
            String poiName = "";
            switch (checkId) {
                case R.id.oilRb:
                    poiName = "加油站";
                    break;
                case R.id.chargeRb:
                    poiName = "充电桩";
                    break;
                case R.id.parkRb:
                    poiName = "停车";
                    break;
                case R.id.clearRb:
                    poiName = "洗车";
                    break;
            }
            doSearchInfo(poiName);
        });
        // The traffic layer simply follows the road box.
        roadCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mMap.setTrafficEnabled(true);
            } else {
                mMap.setTrafficEnabled(false);
            }
        });
        // These buttons also set locationCar when they succeed, which decides whether the next
        // category search is centred on the user or the car.
        findViewById(R.id.userBtn).setOnClickListener(view -> moveToUser());
        findViewById(R.id.locationBtn).setOnClickListener(view -> moveToCar());
        findViewById(R.id.searchBtn).setOnClickListener(view -> searchDialog.showSearchDialog());
        // A picked place is handed on as JSON with its name, address, decimal lat and lng strings,
        // type "normal" and fromSurService=1, opened as the "searchDetail" page.
        searchDialog.setPoiSelectedListener(new SearchDialog.PoiSelectedListener() {
            @Override
            public void selected(PoiBean bean) {
                Intent intent = new Intent(MapServerActivity.this, MarkDetailActivity.class);
                LatLng location = new LatLng(bean.getLatLonPoint().getLatitude(), bean.getLatLonPoint().getLongitude());
                Map<String, String> param = new HashMap<>();
                param.put("name", bean.getName());
                param.put("address", bean.getSubName());
                param.put("lat", String.valueOf(location.latitude));
                param.put("lng", String.valueOf(location.longitude));
                param.put("type","normal");
                param.put("fromSurService","1");
                open("app", "openSubService", "app", "searchDetail", GsonUtil.toJsonString(param));
            }

            @Override
            public void poiName(String poiName) {
                if (!TextUtils.isEmpty(poiName)) {
                    buildQuery(poiName);
                    inputTips.setQuery(inputtipsQuery);
                    inputTips.requestInputtipsAsyn();
                }
            }
        });
    }

    /**
     * Limits tips to the last known city code; a null code becomes empty.
     */
    private void buildQuery(String key) {
        String city = currentCityCode == null ? "" : currentCityCode;
        inputtipsQuery = new InputtipsQuery(key, city);
        inputtipsQuery.setCityLimit(true);
    }

    /**
     * Unchecks every other CheckBox in the group and leaves the box with this id as it is; each
     * uncheck fires that box's listener, which clears the map.
     */
    private void checkNo(int id) {
        int count = optionGp.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = optionGp.getChildAt(i);
            if (v instanceof CheckBox) {
                if (v.getId() != id) {
                    CheckBox cb = (CheckBox) v;
                    cb.setChecked(false);
                }
            }
        }
    }

    /**
     * locationCar becomes true only when there is a car position to move to, so a failed call
     * leaves the search centre unchanged.
     */
    private void moveToCar() {
        if (carLocation != null) {
            locationCar = true;
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(carLocation, DEF_SCALE));
        } else {
            ToastUtil.show(this, "尚未获取车辆位置");
        }
    }

    /**
     * The user position is the last successful fix; before one arrives, only a toast shows and
     * locationCar is left as it was.
     */
    private void moveToUser() {
        if (nowUserLocation != null) {
            locationCar = false;
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(nowUserLocation.getLatitude(),
                    nowUserLocation.getLongitude()),DEF_SCALE));
        } else {
            ToastUtil.show(this, "尚未获取当前位置");
        }
    }

    /**
     * Slides the panel from its resting place down by closeHeight. A time of 0 moves it at once,
     * which the first focus change uses to start closed.
     */
    private void close(long time) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(bottomRoot, "translationY", 0, closeHeight);
        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                expendIv.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                expendIv.setClickable(true);
                isOpen = false;
                expendIv.setImageResource(R.drawable.ic_up);
            }
        });
        animator.setDuration(time);
        animator.start();
    }

    /**
     * The reverse of close: slides the panel from closeHeight back to 0 and marks it open when
     * done.
     */
    private void open(long time) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(bottomRoot, "translationY", closeHeight, 0);
        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                expendIv.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                expendIv.setClickable(true);
                isOpen = true;
                expendIv.setImageResource(R.drawable.ic_down);
            }
        });
        animator.setDuration(time);
        animator.start();
    }

    /**
     * Starts true because the panel is laid out open until the first focus change closes it.
     */
    private Boolean isOpen = true;
    private Boolean isFirstChange = true;

    /**
     * Only the first focus change matters, since by then the grid has a measured height.
     * closeHeight is 34 dp plus half of (grid height minus 16 dp). For example, if dip2px gives 68
     * px for 34 dp and 32 px for 16 dp, a 200 px grid gives 68 + (200 − 32) / 2 = 152 px.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isFirstChange) {
            closeHeight = DisplayUtil.dip2px(this, 34) + (serverItems.getHeight() - DisplayUtil.dip2px(this, 16)) / 2;
            close(0);
            isFirstChange = false;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            currentCityCode = aMapLocation.getCityCode();
        }
        // Only fixes with error code 0 reach the blue-dot listener and nowUserLocation, and only
        // while the layer is active.
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation != null
                    && aMapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                nowUserLocation = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                // The first good fix moves the camera to the car, not the user; without a car
                // position it toasts instead.
                if (firstLocation){
                    moveToCar();
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
                    builder.include(carLocation);
                    firstLocation = false;
                }
            } else {
                // Failed fixes are only logged; the previous user position is kept.
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                Log.e("AmapErr",errText);
            }
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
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

    @Override
    public void onPoiSearched(PoiResult poiResult, int resultCode) {
        if (resultCode == 1000) {
            move();
            if (poiResult != null && poiResult.getQuery() != null) {
                List<PoiItem> poiItems = poiResult.getPois();
                if (poiItems != null && poiItems.size() > 0) {
                    ArrayList<MarkerOptions> pointList = new ArrayList<MarkerOptions>();
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (PoiItem item : poiItems) {
                        LatLonPoint point = item.getLatLonPoint();
                        MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(point.getLatitude(), point.getLongitude()))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_point_green));
                        pointList.add(markerOptions);
                        LatLng p = new LatLng(point.getLatitude(), point.getLongitude());
                        builder.include(p);
                    }
                    LatLngBounds bounds = builder.build();
                    showPoiResult(pointList, bounds);
                }
            } else {
                ToastUtil.show(getApplicationContext(),
                        R.string.no_result);
            }
        } else {
            ToastUtil.show(getApplicationContext(),
                    R.string.no_result);
        }
    }

    /**
     * Clears every marker, including the last search's, redraws the car, then adds the POI markers
     * without an automatic zoom and fits the camera to their bounds with 240 px of padding.
     */
    private void showPoiResult(ArrayList<MarkerOptions> pointList, LatLngBounds bounds) {
        if (pointList == null || pointList.isEmpty()) {
            return;
        }
        mMap.clear();
        addCarMarker();
        mMap.addMarkers(pointList, false);
        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 240));
    }

    /**
     * Each call adds a new marker and points carMarker at it; callers that might leave an old one
     * clear the map first.
     */
    private void addCarMarker() {
        if (carLocation != null) {
            carMarker = mMap.addMarker(new MarkerOptions().position(carLocation).icon(BitmapDescriptorFactory.fromResource(R.drawable.point_car)));
        }
    }

    /**
     * Null until a car marker is drawn; the receiver moves it in place rather than adding another.
     */
    private Marker carMarker;
    private final CarLocationReceiver carLocationReceiver = new CarLocationReceiver();

    /**
     * Searches are centred on the car or the user, whichever the camera was last sent to. A
     * car-centred search drops the city code, so it is not tied to the user's city. The radius is
     * 3000 m, with up to 30 results from page 0. With no car position yet, a car-centred search only
     * runs moveToCar, which then toasts.
     */
    private void doSearchInfo(String poiName) {
        String cityCode = currentCityCode;
        LatLonPoint latLonPoint = nowUserLocation;
        if (locationCar && carLocation == null) {
            moveToCar();
            return;
        }
        if (locationCar) {
            latLonPoint = new LatLonPoint(carLocation.latitude, carLocation.longitude);
            cityCode = "";
        }
        query = new PoiSearch.Query(poiName, "", cityCode);
        query.setPageSize(30);
        query.setPageNum(0);
        query.setCityLimit(true);
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(latLonPoint, 3000);
        poiSearch.setBound(searchBound);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The comparison uses exact doubles, so only a marker placed at exactly the last fix
        // counts as the user's own marker; it returns false to leave the map's default handling.
        if (nowUserLocation != null && marker.getPosition().latitude == nowUserLocation.getLatitude() && marker.getPosition().longitude == nowUserLocation.getLongitude()) {
            return false;
        }
        Intent intent = new Intent(this, MarkDetailActivity.class);
        intent.putExtra(MarkDetailActivity.TAG_POINT, marker.getPosition());
        // The code is FROM_CAR for the car or no selection, otherwise that of the checked box. The
        // loop keeps the last checked box, and checkNo keeps at most one box checked.
        int from = MarkDetailActivity.FROM_CAR;
        // The car marker is recognised by its position being equal to carLocation.
        if (!marker.getPosition().equals(carLocation)) {
            int count = optionGp.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = optionGp.getChildAt(i);
                if (v instanceof CheckBox) {
                    if (((CheckBox) v).isChecked()) {
                        switch (v.getId()) {
                            case R.id.oilRb:
                                from = MarkDetailActivity.FROM_OIL;
                                break;
                            case R.id.chargeRb:
                                from = MarkDetailActivity.FROM_CHARGE;
                                break;
                            case R.id.clearRb:
                                from = MarkDetailActivity.FROM_CLEAR;
                                break;
                            case R.id.parkRb:
                                from = MarkDetailActivity.FROM_PARKING;
                                break;
                        }
                    }
                }
            }
        }
        intent.putExtra(MarkDetailActivity.TAG_FROM, from);
        startActivity(intent);
        return false;
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int resultCode) {

    }

    @Override
    public void onGetInputtips(List<Tip> list, int resultCode) {
        // 1000 is the success code; a failed request delivers no list.
        if (resultCode != 1000) {
            ToastUtil.show(getApplicationContext(), R.string.no_result);
            return;
        }
        LogUtil.d("list   = " + list.size());
        ArrayList<PoiBean> beanList = new ArrayList<>();
        for (Tip tip : list) {
            // A keyword suggestion has no point to open, so it is not listed.
            if (tip.getPoint() == null) continue;
            PoiBean poi = new PoiBean();
            poi.setLatLonPoint(tip.getPoint());
            poi.setName(tip.getName());
            poi.setSubName(tip.getAddress());
            beanList.add(poi);
        }
        // Each answer replaces the dialog's list with the pointed tips of that response.
        if (searchDialog != null) {
            searchDialog.insertPois(beanList);
        }
    }

    /**
     * Expects an "extra" string holding a JSON object with "lat" and "lng" as text. For example,
     * {"lat":"29.5","lng":"106.5"} moves the car to (29.5, 106.5). Both keys must be present and
     * numeric, or parsing throws.
     */
    class CarLocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("updateCarLocation")) {
                Map<String, String> map = GsonUtil.parseJsonWithGson(intent.getStringExtra("extra"), new TypeToken<Map<String, String>>() {
                }.getType());
                String latStr = map.get("lat");
                String lngStr = map.get("lng");
                double lat = Double.valueOf(latStr);
                double lng = Double.valueOf(lngStr);
                carLocation = new LatLng(lat, lng);
                // Moving the existing marker avoids drawing a second car.
                if (carMarker != null) {
                    carMarker.setPosition(carLocation);
                } else {
                    addCarMarker();
                }
            }
        }
    }

    /**
     * Starts true, so searches centre on the car until the user button succeeds.
     */
    private Boolean locationCar = true;
    private String TAG = "MapServerActivity";
    /**
     * Cleared by the first successful fix, so the camera jumps to the car only once.
     */
    private Boolean firstLocation = true;
    /**
     * Set from the intent and from broadcasts; read by the camera moves, the car marker,
     * car-centred searches and marker clicks.
     */
    private LatLng carLocation;
    /**
     * Last successful fix; it centres user searches and identifies the user's own marker in
     * onMarkerClick.
     */
    private LatLonPoint nowUserLocation;

    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void startLocation() {
        setUpMap();
    }

    @OnShowRationale({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void showRationale(final PermissionRequest request) {
        new NeedPermissionDialog(this).access(() -> {
            request.proceed();
        }).show();
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void permissionDenied() {

    }

    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void permissionNeverAsk() {

    }

    /**
     * Sends the camera back to whichever target was chosen last; onPoiSearched calls it before
     * drawing results.
     */
    private void move() {
        if (locationCar) {
            moveToCar();
        } else {
            moveToUser();
        }
    }

    /**
     * Null when the activity is started without the "TAG_JUMP" extra; onCreate, setUpView and
     * finish each read it.
     */
    private OpenSurServiceBean openSurServiceBean;

    private AMap.OnMarkerClickListener markerListener = (Marker m) -> {
        m.showInfoWindow();
        return false;
    };
}
