/*
 * Lets the user pick a map point and save it as a common address, either new or editing the one
 * passed in the intent extra. Typing in the search box requests AMap input tips. Stopping a camera
 * drag runs a nearby POI search after a 200 ms debounce. Both kinds of result fill the same list,
 * and tapping a row drops a marker and moves the camera there. The flags inputByKeyBord and
 * moveByDrag let code-driven text changes and camera moves skip those searches. Saving posts the
 * camera centre and the box text, merged over the original bean's parameters, then passes the
 * reply to exec and closes the screen.
 */
package cn.com.alnevex.nev.ui.activity.map;

import android.os.Handler;
import android.os.IBinder;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.alnevex.changancv.tools.DisplayUtil;
import cn.com.alnevex.changancv.tools.ToastUtil;
import cn.com.alnevex.nev.R;
import cn.com.alnevex.nev.application.IMUserApplication;
import cn.com.alnevex.nev.bean.AddressSelectedBean;
import cn.com.alnevex.nev.bean.PoiBean;
import cn.com.alnevex.nev.interfaces.TextInputListener;
import cn.com.alnevex.nev.ui.adapter.CommonAddressAdapter;
import cn.com.alnevex.packaging.UrlInfo;
import cn.com.alnevex.widget.BaseTitle;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dtr.zxing.utils.getSchemeRegistrys;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 常用地点编辑页面
 */

public class CommonAddressActivity extends AmapActivity implements Inputtips.InputtipsListener, PoiSearch.OnPoiSearchListener, AMap.OnCameraChangeListener {
    private EditText inputEt;
    private InputtipsQuery query;
    private Inputtips inputTips;
    /**
     * Both flags start true and are set false just before a code-driven setText or camera move, so
     * that one event does not start a search; each handler sets its flag back to true afterwards.
     */
    private Boolean inputByKeyBord = true, moveByDrag = true;
    private CommonAddressAdapter addressAdapter;
    private RecyclerView addressItems;
    private TextView cancelBtn;
    private ImageView locationIv;
    private View mapBottom;
    private LinearLayout bottomCard;
    /**
     * True when the extra bean has an empty addrId, meaning a new address is being created rather
     * than an existing one edited.
     */
    private Boolean isAdd = false;
    private AsyncHttpClient httpClient = new AsyncHttpClient(getSchemeRegistrys.getSchemeRegistry());
    private AddressSelectedBean orgBean;
    private PoiSearch poiSearch;
    private static final int SEARCH_TAG = 1;

    @Override
    protected Boolean bluePointVisible() {
        return false;
    }

    @Override
    public MapView getMapView() {
        return findViewById(R.id.mapView);
    }

    private void buildQuery(String keyword) {
        // Until a location fix exists the city code is empty; with setCityLimit(true) the tips are
        // otherwise restricted to the current city.
        String city = (currentLocation != null ? currentLocation.getCityCode() : "");
        query = new InputtipsQuery(keyword, city);
        query.setCityLimit(true);
    }

    @Override
    protected void readyBeforeLocation() {
        super.readyBeforeLocation();
        // The extra must hold an AddressSelectedBean; setUpMap reads orgBean and isAdd, so this
        // method has to run before it.
        orgBean = (AddressSelectedBean) getIntent().getSerializableExtra("extra");
        // One PoiSearch instance is reused; each search only swaps its bound, keeping the empty
        // keyword and type query.
        poiSearch = new PoiSearch(this, new PoiSearch.Query("", ""));
        poiSearch.setOnPoiSearchListener(this);
        // Only a new address follows the current location; an edited one is centred on its stored
        // point in setUpMap instead.
        moveToNowLocation(TextUtils.isEmpty(orgBean.getAddrId()));
        isAdd = TextUtils.isEmpty(orgBean.getAddrId());
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // On the first fix of a new address, the list is filled with places near the user before
        // the base class handles the fix.
        if (isFirstLocation && isAdd) {
            searchPoiBound(location.getLatitude(), location.getLongitude());
        }
        super.onLocationChanged(location);
    }

    private void searchPoiBound(double lat, double lng) {
        // 设置搜索的范围 中心点 搜索半径
        PoiSearch.SearchBound bound = new PoiSearch.SearchBound(new LatLonPoint(lat, lng), 1000);
        poiSearch.setBound(bound);
        poiSearch.searchPOIAsyn();// 异步搜索
    }

    @Override
    public void setUpMap() {
        cancelBtn = findViewById(R.id.cancelBtn);
        addressAdapter = new CommonAddressAdapter(this);
        addressItems = findViewById(R.id.addressItems);
        locationIv = findViewById(R.id.locationIv);
        mapBottom = findViewById(R.id.mapBottom);
        bottomCard = findViewById(R.id.cardRoot);
        addressItems.setAdapter(addressAdapter);
        addressItems.setLayoutManager(new LinearLayoutManager(this));
        inputEt = findViewById(R.id.poiInputEt);
        addressItems.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));//添加分割线
        inputTips = new Inputtips(this, query);
        inputTips.setInputtipsListener(this);
        inputEt.addTextChangedListener(new TextInputListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable)) {
                    cancelBtn.setVisibility(View.GONE);
                } else {
                    cancelBtn.setVisibility(View.VISIBLE);
                }
                // Any non-empty text change from typing rebuilds the query and fires an async tips
                // request; a change made after a row tap skips it, and the flag is restored for
                // the next keystroke.
                if (inputByKeyBord) { //是否是用户输入框输出
                    buildQuery(editable.toString());
                    inputTips.setQuery(query);
                    inputTips.requestInputtipsAsyn();
                }
                inputByKeyBord = true;
            }
        });
        cancelBtn.setOnClickListener(view -> {
            inputEt.setText("");
            // Clearing empties the list and sets it back to wrap-content height.
            addressAdapter.initDatas(new ArrayList<>());
            contentS4();
            hideKeyBord();
        });
        inputEt.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                hideKeyBord();
            }
        });
        // Returning true marks the touch as consumed, so the view's own onTouchEvent is not called
        // for it.
        findViewById(R.id.mapView).setOnTouchListener((view, motionEvent) -> {
            hideKeyBord();
            return true;
        });
        addressAdapter.setItemClick(bean -> {
            hideKeyBord();
            LatLng latLng = new LatLng(bean.getLatLonPoint().getLatitude(), bean.getLatLonPoint().getLongitude());
            // Clearing the map removes every earlier marker and overlay, so only the tapped place
            // stays marked.
            aMap.clear();
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(latLng);
            markerOption.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.map_point_blue));
            aMap.addMarker(markerOption);
            // Set before setText so that showing the chosen name does not start a new tips search.
            inputByKeyBord = false;
            inputEt.setText(bean.getName());
            // Set before the camera animation so that its finish does not start a drag search that
            // would replace the tapped result list.
            moveByDrag = false;
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEF_ZOOM));
        });
        locationIv.setOnClickListener(view -> {
            inputEt.setText("");
            if (currentLocation != null) {
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), DEF_ZOOM));
            } else {
                ToastUtil.show(this, "获取当前位置失败");
            }
        });
        // Runs on every layout pass, keeping the spacer under the map 16 dp shorter than the
        // bottom card, e.g. a 200 px card at density 2 gives a 168 px spacer.
        bottomCard.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (bottomCard != null) {
                int height = bottomCard.getHeight() - DisplayUtil.dip2px(this, 16);
                mapBottom.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            }
        });
        ((BaseTitle) findViewById(R.id.mTitle)).setSettingListener(new BaseTitle.SettingListener() {
            @Override
            public void settingClick() {
                addCommonAddress();
            }
        });
        aMap.setOnCameraChangeListener(this);
        if (!isAdd) {
            // Editing: the move to the stored point must not trigger a nearby search, but the
            // setText below does request tips for the stored name.
            moveByDrag = false;
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(orgBean.getLat(), orgBean.getLng()), DEF_ZOOM));
            inputEt.setText(orgBean.getName());
        }
    }

    @Override
    public void onGetInputtips(List<Tip> list, int resultCode) {
        // 1000 is the success code; a failed request delivers no list and keeps the shown one.
        if (resultCode != 1000) {
            ToastUtil.show(getApplicationContext(), R.string.no_result);
            return;
        }
        // list is only read after the success code has been checked.
        LogUtil.d("list   = " + list.size());
        ArrayList<PoiBean> datas = new ArrayList<>();
        for (Tip tip : list) {
            // A keyword suggestion has no point to move to, so it is not listed.
            if (tip.getPoint() == null) continue;
            PoiBean bean = new PoiBean();
            bean.setLatLonPoint(tip.getPoint());
            bean.setName(tip.getName());
            bean.setSubName(tip.getAddress());
            datas.add(bean);
        }
        addressAdapter.initDatas(datas);
        // With more than four rows the list is fixed at 288 dp and scrolls; e.g. 6 tips of which
        // one has no point give 5 rows, so the long layout is chosen.
        if (datas.size() > 4) {
            contentL4();
        } else {
            contentS4();
        }
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int resultCode) {
        // 1000 is the success code; a failed search delivers no result and keeps the shown list.
        if (resultCode != 1000) {
            ToastUtil.show(getApplicationContext(), R.string.no_result);
            return;
        }
        List<PoiItem> list = poiResult.getPois();
        ArrayList<PoiBean> datas = new ArrayList<>();
        for (PoiItem item : list) {
            PoiBean bean = new PoiBean();
            bean.setLatLonPoint(item.getLatLonPoint());
            bean.setName(item.getTitle());
            bean.setSubName(item.getSnippet());
            datas.add(bean);
        }
        addressAdapter.initDatas(datas);
        // No POI is filtered out here, so the list size equals the number of rows shown.
        if (list.size() > 4) {
            contentL4();
        } else {
            contentS4();
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int resultCode) {

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Each finished move cancels any pending search and schedules a new one 200 ms later, so
        // quick successive drags search only once.
        if (moveByDrag) {
            if (dragSearchHandler.hasMessages(SEARCH_TAG)) {
                dragSearchHandler.removeMessages(SEARCH_TAG);
            }
            dragSearchHandler.sendEmptyMessageDelayed(SEARCH_TAG, 200);
        }
        // Resetting here means a code-driven move suppresses exactly one search.
        moveByDrag = true;
    }

    /**
     * Built without a Looper, so it runs on the thread that creates the activity. It reads the
     * camera position when the message fires, not when the move ended.
     */
    private Handler dragSearchHandler = new Handler(message -> {
        CameraPosition position = aMap.getCameraPosition();
        searchPoiBound(position.target.latitude, position.target.longitude);
        return false;
    });

    @Override
    public int layoutId() {
        return R.layout.activity_common_address;
    }

    private void contentL4() {
        // Caps the list at 288 dp once it holds more than four rows; contentS4 keeps the same 8 dp
        // top margin but wraps its content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this, 288));
        params.setMargins(0, DisplayUtil.dip2px(this, 8), 0, 0);
        addressItems.setLayoutParams(params);
    }

    private void contentS4() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, DisplayUtil.dip2px(this, 8), 0, 0);
        addressItems.setLayoutParams(params);
    }

    //隐藏键盘
    private void hideKeyBord() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Only acts when some view has focus, since the window token is taken from that view.
        if (getCurrentFocus() != null) {
            IBinder iBinder = getCurrentFocus().getWindowToken();
            if (imm != null && iBinder != null) {
                imm.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public void addCommonAddress() {
        // An empty search box is saved under the fixed fallback name.
        String name = !TextUtils.isEmpty(inputEt.getText().toString()) ? inputEt.getText().toString() : "未知地点";
        Map<String, String> params = new HashMap<>();
        // The saved coordinates are the camera centre, not the marker, so a tapped place is saved
        // only while the camera still rests on it.
        CameraPosition position = aMap.getCameraPosition();
        LatLng latLng = position.target;
        params.put("lat", String.valueOf(latLng.latitude));
        params.put("lng", String.valueOf(latLng.longitude));
        params.put("name", name);
        // The bean's own parameters come first and the new lat, lng and name overwrite them. The
        // stored id is sent as destId, empty for a new address, and any addrId key is dropped.
        Map<String, String> bodyParams = orgBean.toParam();
        bodyParams.putAll(params);
        bodyParams.put("destId", orgBean.getAddrId());
        bodyParams.remove("addrId");
        String createUrl = IMUserApplication.instance().getBaseUrl() + UrlInfo.Create_Common_Address;
        RequestParams postParams = new RequestParams(bodyParams);
        httpClient.post(createUrl, postParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A network failure still reports to the caller through exec, using the same
                // message as the toast.
                exec("getUsualAddress", "网络开小差");
                Toast.makeText(CommonAddressActivity.this, "网络开小差", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject obj = new JSONObject(responseString);
                    // Only a reply whose success flag is true closes the screen; otherwise the
                    // server's msg is shown, or a fixed text when msg is missing or empty.
                    if (obj.getBoolean("success")) {
                        exec("getUsualAddress", responseString);
                        Toast.makeText(CommonAddressActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        String msg = obj.optString("msg");
                        msg = TextUtils.isEmpty(msg) ? "添加失败" : msg;
                        Toast.makeText(CommonAddressActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON leaves the screen open and shows a fixed
                    // error text.
                    Toast.makeText(CommonAddressActivity.this, "[\"code\": \"-1\", \"message\": \"未获取到数据\"]", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
