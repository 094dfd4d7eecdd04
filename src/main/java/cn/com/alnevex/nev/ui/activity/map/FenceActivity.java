/*
 * Edits an electronic fence described by a JSON map in the intent extra. The map, orgParam, is
 * read into the views and then kept as the single editable record: radius buttons, camera moves,
 * text dialogs, mode picker and status switch each write their change back into it. OK serializes
 * the whole map to exec("saveFence"), and the title action confirms a delete by fenceId. A
 * translucent circle marks the fence, follows the camera centre and hides while the camera moves.
 * readyBeforeLocation fills the LatLng fields that setUpMap later uses.
 */
package cn.com.alnevex.nev.ui.activity.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.alnevex.changancv.tools.GsonUtil;
import cn.com.alnevex.changancv.tools.ToastUtil;
import cn.com.alnevex.nev.R;
import cn.com.alnevex.util.StringUtils;
import cn.com.alnevex.widget.BaseTitle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;

import java.util.Map;

public class FenceActivity extends AmapActivity implements AMap.OnCameraChangeListener {
    private ImageView addIv, reduceIv, openSwitchIv;
    private BaseTitle mTitle;
    private TextView radiuTv, nameTv, modeTv, telTv, okBtn;
    /**
     * Shown mode label; it keeps this default when notifyType is neither "inwarn" nor "outwarn".
     */
    private String warmingMode = "出围预警";
    private Map<String, String> orgParam;
    /**
     * Radius in metres, mirrored into orgParam's "distance" as a string by cacuShowRadiu.
     */
    private int currentRadiu = 5000;
    private LatLng fanceLatLng, carLatLng;
    private Circle circle;

    @Override
    protected Boolean bluePointVisible() {
        return false;
    }

    private void setUpView() {
        // Expects the keys notifyType, status, distance, lat, lng, carLat and carLng to be
        // present, read as strings and parsed below.
        orgParam = GsonUtil.parseJsonWithGson(getIntent().getStringExtra("extra"), Map.class);
        if (orgParam.get("notifyType").equals("inwarn")) {
            warmingMode = "入围预警";
        } else if (orgParam.get("notifyType").equals("outwarn")) {
            warmingMode = "出围预警";
        }
        mTitle = findViewById(R.id.mTitle);
        addIv = findViewById(R.id.addBtn);
        reduceIv = findViewById(R.id.reduceBtn);
        openSwitchIv = findViewById(R.id.enableSwitch);
        radiuTv = findViewById(R.id.radiusTv);
        nameTv = findViewById(R.id.nameTv);
        modeTv = findViewById(R.id.alertModeTv);
        telTv = findViewById(R.id.alertTelTv);
        okBtn = findViewById(R.id.okBtn);
        // The delete action is shown only for an existing fence, i.e. one with a non-empty
        // fenceId.
        mTitle.setTextSettingVisible(!TextUtils.isEmpty(orgParam.get("fenceId")));
        nameTv.setText(orgParam.get("fenceName"));
        telTv.setText(orgParam.get("notifyPhone"));
        currentRadiu = Integer.valueOf(orgParam.get("distance"));
        // Any status other than "INACTIVE" is shown, and later toggled, as enabled.
        if (orgParam.get("status").equals("INACTIVE")) {
            openSwitchIv.setImageResource(R.drawable.close_switch);
        } else {
            openSwitchIv.setImageResource(R.drawable.open_switch);
        }
        cacuShowRadiu();
        modeTv.setText(warmingMode);
        fanceLatLng = new LatLng(Double.valueOf(orgParam.get("lat")), Double.valueOf(orgParam.get("lng")));
        carLatLng = new LatLng(Double.valueOf(orgParam.get("carLat")), Double.valueOf(orgParam.get("carLng")));
        mTitle.setSettingListener(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
            // Delete runs only after confirmation; cancel just closes the dialog.
            builder.setPositiveButton("确定", (dialogInterface, which) -> exec("deleteFence", orgParam.get("fenceId")));
            builder.setNegativeButton("取消", (dialogInterface, which) -> {

            });
            AlertDialog alertDialog = builder.create();
            alertDialog.setTitle("提示");
            alertDialog.setMessage("是否删除该电子围栏");
            alertDialog.show();
        });
    }

    private void cacuShowRadiu() {
        // Whole kilometres use integer division, e.g. 2500 shows "2km" and 800 shows "800m".
        String showRadius = (currentRadiu >= 1000) ? (currentRadiu / 1000 + "km") : (currentRadiu + "m");
        radiuTv.setText(showRadius);
        orgParam.put("distance", currentRadiu + "");
        // The circle is null until setUpMap creates it, so before that only the text and map are
        // updated.
        if (circle != null) {
            circle.setRadius(currentRadiu);
        }
    }

    @Override
    public MapView getMapView() {
        return findViewById(R.id.mMapView);
    }

    @Override
    public void setUpMap() {
        // The camera starts on the fence centre, which the circle then follows through the camera
        // callbacks.
        move(fanceLatLng);
        addMarker(carLatLng, R.drawable.point_car);
        aMap.setOnCameraChangeListener(this);
        circle = aMap.addCircle(new CircleOptions().center(fanceLatLng).radius(currentRadiu).strokeColor(Color.TRANSPARENT).strokeWidth(0).fillColor(Color.parseColor("#334DB6FF")));
    }

    public void viewClick(View view) {
        switch (view.getId()) {
            case R.id.addBtn:
                // Steps are 100 m below 1 km and 1 km from 1 km up, with no growth once 50000 m is
                // reached; e.g. 900 goes to 1000, then 2000.
                if (currentRadiu < 50000) {
                    if (currentRadiu >= 1000) {
                        currentRadiu += 1000;
                    } else {
                        currentRadiu += 100;
                    }
                }
                cacuShowRadiu();
                break;
            case R.id.reduceBtn:
                // Shrinks by 1 km above 1 km and by 100 m otherwise, stopping at 500 m; e.g. 1500
                // drops straight to 500, and 1000 goes to 900.
                if (currentRadiu > 500) {
                    if (currentRadiu > 1000) {
                        currentRadiu -= 1000;
                    } else {
                        currentRadiu -= 100;
                    }
                }
                cacuShowRadiu();
                break;
            case R.id.nameTv:
                showInputDialog("围栏名称", nameTv);
                break;
            case R.id.alertModeTv:
                showModeDialog();
                break;
            case R.id.alertTelTv:
                showInputDialog("告警电话", telTv);
                break;
            case R.id.okBtn:
                // Saves every edit made so far, including the camera centre as the fence's lat and
                // lng.
                exec("saveFence", GsonUtil.toJsonString(orgParam));
                break;
            case R.id.enableSwitch:
                if (orgParam.get("status").equals("INACTIVE")) {
                    openSwitchIv.setImageResource(R.drawable.open_switch);
                    orgParam.put("status", "ACTIVE");
                } else {
                    openSwitchIv.setImageResource(R.drawable.close_switch);
                    orgParam.put("status", "INACTIVE");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void readyBeforeLocation() {
        super.readyBeforeLocation();
        // setUpView must run before setUpMap reads fanceLatLng, carLatLng and currentRadiu.
        moveToNowLocation(false);
        setUpView();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // The circle is hidden while the camera moves and reappears at the new centre once the
        // move ends.
        circle.setVisible(false);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        circle.setVisible(true);
        circle.setCenter(cameraPosition.target);
        // Camera moves, including the initial move to the fence, rewrite the fence centre as
        // strings.
        orgParam.put("lat", cameraPosition.target.latitude + "");
        orgParam.put("lng", cameraPosition.target.longitude + "");
    }

    @Override
    public int layoutId() {
        return R.layout.activity_fence;
    }

    private void showInputDialog(String title, TextView targetTv) {
        Dialog dialog = new Dialog(this, R.style.AlertDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_fance_input, null);
        dialog.setContentView(view);
        dialog.show();
        ((TextView) view.findViewById(R.id.nameTv)).setText(title);
        EditText inputEt = view.findViewById(R.id.inputEt);
        if (targetTv == nameTv) {
            // Names are limited to 10 characters and phone numbers to 11.
            InputFilter[] lengthFilter = new InputFilter[1];
            lengthFilter[0] = new InputFilter.LengthFilter(10);
            inputEt.setFilters(lengthFilter);
        }
        if (targetTv == telTv) {
            InputFilter[] lengthFilter = new InputFilter[1];
            lengthFilter[0] = new InputFilter.LengthFilter(11);
            inputEt.setFilters(lengthFilter);
        }
        view.findViewById(R.id.deleteIv).setOnClickListener(v -> inputEt.setText(""));
        view.findViewById(R.id.cancelTv).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.okTv).setOnClickListener(v -> {
            // Empty input changes nothing. An invalid phone shows a toast but the dialog still
            // closes. Any target other than telTv is saved as fenceName.
            if (!TextUtils.isEmpty(inputEt.getText())) {
                if (targetTv == telTv) {
                    if (StringUtils.isMobile(inputEt.getText().toString())) {
                        targetTv.setText(inputEt.getText());
                        orgParam.put("notifyPhone", inputEt.getText().toString());
                    } else {
                        ToastUtil.show(this, "请输入正确的手机号码");
                    }
                } else {
                    targetTv.setText(inputEt.getText());
                    orgParam.put("fenceName", inputEt.getText().toString());
                }
            }
            dialog.dismiss();
        });
    }

    private void showModeDialog() {
        String[] items = {"入围预警", "出围预警"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
        builder.setTitle("预警方式");
        String currentMode = orgParam.get("notifyType");
        // An unknown notifyType preselects the first item, "入围预警".
        int checkedItem = 0;
        if (currentMode.equals("inwarn")) {
            checkedItem = 0;
        } else if (currentMode.equals("outwarn")) {
            checkedItem = 1;
        }
        // Picking an item updates both the label and notifyType, then closes the dialog.
        builder.setSingleChoiceItems(items, checkedItem, (dialogInterface, which) -> {
            switch (which) {
                case 0:
                    modeTv.setText("入围预警");
                    orgParam.put("notifyType", "inwarn");
                    break;
                case 1:
                    modeTv.setText("出围预警");
                    orgParam.put("notifyType", "outwarn");
                    break;
                default:
                    break;
            }
            dialogInterface.dismiss();
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
