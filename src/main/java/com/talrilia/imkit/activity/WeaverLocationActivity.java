/*
 * Lets the user pick a place on an AMap map and returns it to the caller with a screenshot, or
 * shows a fixed point and hands it to an external navigation app. onCreate reads the intent extras
 * to choose a mode, wires the views, and calls initMap last, because setUpMap reads the mode
 * fields set before it. Device fixes (activate, then onLocationChanged) and camera moves
 * (onCameraChangeFinish, then getAddress, then onRegeocodeSearched) both update curlatLonPoint and
 * start a nearby POI search through loadListDatas and searchPois2, which rebuilds pioDatas. A
 * keyword search (searchPois, then nextPager) fills searchDatas in a separate overlay list, and
 * tapping a hit feeds back into the nearby list. The send button captures the map plus the center
 * pin, saves the image and returns its URI with the selected title and coordinates.
 */
package com.talrilia.imkit.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.adapter.SwipeBaseAdapter;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.LocationUtil;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.widget.IosDialog;
import com.zalmevel.platform.widget.PullRefreshAndBottomLoadListView;
import com.zalmevel.platform.widget.WaterRelativeLayout;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.SheetItem;
import com.talrilia.imkit.widget.RightPointView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.listener.OnSheetMyItemClickListner;
import weaver.fw.com.util.FileUtil;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * The activity is its own reverse-geocode listener, camera listener, location source for the map,
 * info-window adapter, location listener and click listener, so each SDK callback below lands
 * directly on this instance's fields.
 */
public class WeaverLocationActivity extends BaseActivity implements
        GeocodeSearch.OnGeocodeSearchListener, AMap.OnCameraChangeListener,
        LocationSource, AMap.InfoWindowAdapter,
        AMapLocationListener, View.OnClickListener {


    private AsyncTask loadListTask;
    private MapView mapView;
    private AMap aMap;
    /**
     * Point that the send button returns and that nearby searches center on. Location results,
     * reverse-geocode results and list taps all overwrite it. It stays null until one of them
     * arrives, unless a web start point is passed in.
     */
    private LatLng curlatLonPoint;
    private GeocodeSearch geocoderSearch;
    private String curAddress;
    /**
     * Address prefix with no separators, built from the reverse-geocode parts or from a device
     * fix. It is put in front of the snippet of every nearby row except row 0, both on screen and
     * in curAddress.
     */
    private String addressHead;
    /**
     * City code from the last successful reverse geocode. Both the nearby query and the keyword
     * query are scoped by it, and it is null until the first geocode succeeds.
     */
    private String cityCode;
    RelativeLayout map_layout;
    ImageView center_picker;
    /**
     * True in the two display-only modes. setUpMap then drops a marker at pickedLatLng instead of
     * following the device location.
     */
    private boolean isViewMode;
    /**
     * Taken from the intent. In this mode initMap hides the map and never creates aMap, so the
     * camera and reverse-geocode path does not run and the nearby list is built from
     * locationListener results.
     */
    private boolean isSelectedMode = false;
    private String positionAddr;
    private RightPointView send;
    private ListView pois_list;
    private PoiResult poiResult;
    private PoiSearch poiSearch;
    /**
     * query and poiSearch hold whichever search ran most recently, nearby or keyword. nextPager
     * reuses both, so paging continues that last search.
     */
    private PoiSearch.Query query;
    /**
     * Set when a keyword-search hit is tapped. Every later nearby search puts it first as the
     * checked row. Nothing in this class resets it to null.
     */
    private PoiItem chooseItem;
    private View load_view;
    private PiosAdatper poiAdapter;
    /**
     * Backs the nearby list. The item whose isIndoorMap flag is true is the one PiosAdatper draws
     * with the check mark. searchPois2 and locationListener rebuild it, and the tap handlers move
     * the flag between its items.
     */
    private List<PoiItem> pioDatas = new ArrayList<>();
    /**
     * One-shot switch. A nearby-row tap sets it false so the camera move it causes does not reload
     * the list and lose the selection. onRegeocodeSearched then sets it back to true instead of
     * searching.
     */
    private boolean shouldLoadList = true;
    /**
     * Set by toMyLocation and handed to searchPois2 as isMapMove once the camera settles. When
     * true, the device-location row is not put at the top of the nearby list.
     */
    private boolean isCameraMove;
    private boolean isLocalGetLoading = false;
    private boolean isLocalGetSuccessed = false;
    /**
     * A non-zero latitude here means the caller supplied a start point. activate then skips device
     * location, setUpMap centers on this point, and a latitude of exactly 0.0 counts as no point.
     */
    private double fromweblatitude;
    private double fromweblongitude;
    private View menglongview;

    /**
     * Ends the activity without setting a result, so unless a result was set earlier the caller
     * receives Android's default RESULT_CANCELED.
     */
    public void back(View view) {
        this.finish();
    }


    private AMapLocationClientOption mLocationOption;
    /**
     * Listener the map hands to activate. onLocationChanged ignores fixes while it is null, and
     * deactivate clears it.
     */
    private OnLocationChangedListener mListener;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread where aMap may be touched.
     */
    private Handler mHandler = new Handler();
    /**
     * True until the first accepted device fix, which is saved and centers the camera. After that,
     * onPause detaches the listener.
     */
    private boolean isFirstGetLocal = true;
    /**
     * Page index for the keyword search, and also sent with the nearby query. Enter resets it to
     * 0: page 0 replaces searchDatas, and higher pages append to it.
     */
    private int currentPage = 0;
    private PullRefreshAndBottomLoadListView search_list;
    private View search_layout;
    private List<PoiItem> searchDatas = new ArrayList<>();
    private PiosAdatper searchAdapter;
    /**
     * Sent back as the "address" extra. It comes from a tapped nearby row, a chosen search hit or
     * the device fix's POI name, and stays null if none of these has happened.
     */
    private String selectedLocationTitle;
    private boolean isLocated;
    private EditText condition_text;
    private ImageView myLocationBtn;
    private AMapLocationClient mlocationClient;

    /**
     * Zoom level used for every camera position this class sets.
     */
    private int zoomRatio = 16;

    /**
     * A new instance is made on each my-location tap, and onDestroy releases the most recent one.
     */
    private LocationUtil localUtil;
    private WaterRelativeLayout serachLayoutWaterview;

    /**
     * Order matters here: the mode fields and the start points are read from the intent before
     * initMap runs, because setUpMap and activate branch on isViewMode, pickedLatLng and
     * fromweblatitude.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weaver_location_layout);
        setWaterView(false);
        // Runs before the map exists, so the permission request and the GPS prompt appear over the
        // screen as it opens.
        checkLocationPermission();
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(LanguageUtil.getText(this, "rc_plugins_location"));
        center_picker = findViewById(R.id.center_picker);
        Intent intent = getIntent();
        isSelectedMode = intent.getBooleanExtra("isSelectedMode", false);
        send = (RightPointView) findViewById(R.id.btn_rtc);
        send.setPointMode(false);
        load_view = findViewById(R.id.load_view);
        menglongview = findViewById(R.id.menglongview);
        map_layout = findViewById(R.id.map_layout);
        // Tapping this view only hides the soft keyboard opened by the search box.
        menglongview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(condition_text.getWindowToken(), 0);
            }
        });
        // Display mode with navigation. The pin and the nearby list are hidden, and the
        // coordinates arrive as double extras that default to 0 when missing.
        if (intent != null && intent.hasExtra("location_module")) {
            center_picker.setVisibility(View.GONE);
            findViewById(R.id.bottom_layout).setVisibility(View.GONE);
            double mlat = intent.getDoubleExtra("mlat", 0);
            double mlng = intent.getDoubleExtra("mlng", 0);
            String addr = intent.getStringExtra("poi");
            // isViewMode starts false and onCreate runs once per instance, so this sets it to true
            // for setUpMap.
            isViewMode = !isViewMode;
            pickedLatLng = new LatLng(mlat, mlng);
            positionAddr = addr;
            send.setVisibility(View.VISIBLE);
            // setCompoundDrawables uses the bounds already set on the drawable, so they are set
            // first, at two-thirds of its minimum size; a 48x48 minimum gives 32x32.
            Drawable selectedDrawable = getResources().getDrawable(R.drawable.sure_navigation_bg);
            selectedDrawable.setBounds(0, 0, selectedDrawable.getMinimumWidth() * 2 / 3, selectedDrawable
                    .getMinimumHeight() * 2 / 3);
            send.setCompoundDrawables(null, null, selectedDrawable, null);
            // In this mode the send button opens the navigation sheet instead of returning a
            // result.
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNaviWindow();
                }
            });
        } else if (intent != null && intent.hasExtra("fromWeb")) {
            send.setVisibility(View.INVISIBLE);
            center_picker.setVisibility(View.GONE);
            findViewById(R.id.bottom_layout).setVisibility(View.GONE);
            double mlat = NumberUtils.toDouble(intent.getStringExtra("mlat"));
            double mlng = NumberUtils.toDouble(intent.getStringExtra("mlng"));
            String addr = intent.getStringExtra("poi");
            isViewMode = !isViewMode;
            pickedLatLng = new LatLng(mlat, mlng);
            positionAddr = addr;
        } else if (intent != null && intent.getBooleanExtra("fromWebChooseAddress", false)) {
            fromweblatitude = intent.getDoubleExtra("latitude", 0);
            fromweblongitude = intent.getDoubleExtra("longitude", 0);
            curlatLonPoint = new LatLng(fromweblatitude, fromweblongitude);

            send.setVisibility(View.VISIBLE);
            center_picker.setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no point yet the send button only shows a toast, and no screenshot or
                    // result is produced.
                    if (curlatLonPoint == null) {
                        ActivityUtil.DisplayToast(WeaverLocationActivity.this, LanguageUtil.getText(WeaverLocationActivity.this, "no_location_data"));
                        return;
                    }
                    // The map screenshot arrives asynchronously and holds only the map surface.
                    // The center pin is drawn on top afterwards by getMapAndViewScreenShot.
                    aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                        @Override
                        public void onMapScreenShot(final Bitmap bitmap) {
                            try {
                                for (PoiItem poiItem : pioDatas) {
                                    poiItem.setIndoorMap(false);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // Draws the pin over the map image at its layout position, so the
                            // saved picture shows the chosen spot.
                            final Bitmap reBit = getMapAndViewScreenShot(bitmap, map_layout, mapView, center_picker);
                            Uri reUri = FileUtil.saveBitmapToUri(WeaverLocationActivity.this, reBit);
                            // Result extras are the selected title (possibly null), latitude,
                            // longitude, and the saved image URI as a string.
                            Intent retData = new Intent();
                            retData.putExtra("address", selectedLocationTitle);
                            retData.putExtra("latitude", curlatLonPoint.latitude);
                            retData.putExtra("longitude", curlatLonPoint.longitude);
                            retData.putExtra("imageUri", reUri.toString());
                            setResult(Activity.RESULT_OK, retData);
                            finish();
                        }

                        // Only the one-argument callback produces the result; this overload does
                        // nothing.
                        @Override
                        public void onMapScreenShot(Bitmap bitmap, int status) {
                        }
                    });
                }
            });
            // Tapping a nearby row moves the check mark to it and makes its point and title the
            // current selection.
            pois_list = (ListView) findViewById(R.id.pois_list);
            pois_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (pioDatas != null && poiAdapter != null) {
                        // The position is checked against the list size, so a tap outside the data
                        // rows is ignored.
                        if (position < pioDatas.size()) {
                            // Clears the flag on every item before setting it on the tapped one,
                            // so exactly one row shows the check mark after notifyDataSetChanged.
                            for (PoiItem poiItem : pioDatas) {
                                poiItem.setIndoorMap(false);
                            }
                            PoiItem item = pioDatas.get(position);
                            item.setIndoorMap(true);
                            LatLonPoint latLonPoint =
                                    item.getLatLonPoint();
                            poiAdapter.notifyDataSetChanged();
                            curlatLonPoint = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                            selectedLocationTitle = item.getTitle();
                            // Row 0 carries a full address in its snippet. Other rows need the
                            // prefix, the snippet and the title joined without spaces: head "PCD",
                            // snippet "X Rd", title "Y Bldg" gives "PCDX RdY Bldg".
                            if (isSelectedMode) {
                                if (position == 0) {
                                    curAddress = item.getSnippet();
                                } else {
                                    curAddress = addressHead + item.getSnippet() + item.getTitle();
                                }
                            } else {
                                // Moves the camera to the tapped point. The camera-settle and
                                // reverse-geocode chain then sees shouldLoadList false and keeps
                                // the current list and check mark instead of searching again.
                                shouldLoadList = false;
                                toMyLocation(true);
                            }
                        }
                    }
                }
            });
        } else {
            // Default picker mode. It works like the branch above but has no preset point, so it
            // starts from the last saved or the current device location.
            send.setVisibility(View.VISIBLE);
            center_picker.setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);

            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same guard and result handling as the web-choose branch: no point means a
                    // toast, otherwise the screenshot and the extras are returned.
                    if (curlatLonPoint == null) {
                        ActivityUtil.DisplayToast(WeaverLocationActivity.this, LanguageUtil.getText(WeaverLocationActivity.this, "no_location_data"));
                        return;
                    }
                    aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                        @Override
                        public void onMapScreenShot(final Bitmap bitmap) {
                            try {
                                for (PoiItem poiItem : pioDatas) {
                                    poiItem.setIndoorMap(false);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            final Bitmap reBit = getMapAndViewScreenShot(bitmap, map_layout, mapView, center_picker);
                            Uri reUri = FileUtil.saveBitmapToUri(WeaverLocationActivity.this, reBit);
                            Intent data = new Intent();
                            data.putExtra("address", selectedLocationTitle);
                            data.putExtra("latitude", curlatLonPoint.latitude);
                            data.putExtra("longitude", curlatLonPoint.longitude);
                            data.putExtra("imageUri", reUri.toString());
                            setResult(Activity.RESULT_OK, data);
                            finish();
                        }

                        @Override
                        public void onMapScreenShot(Bitmap bitmap, int status) {
                        }
                    });
                }
            });

            // Same nearby-row tap handling as the web-choose branch.
            pois_list = (ListView) findViewById(R.id.pois_list);
            pois_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (pioDatas != null && poiAdapter != null) {
                        if (position < pioDatas.size()) {
                            for (PoiItem poiItem : pioDatas) {
                                poiItem.setIndoorMap(false);
                            }
                            PoiItem item = pioDatas.get(position);
                            item.setIndoorMap(true);
                            LatLonPoint latLonPoint =
                                    item.getLatLonPoint();
                            poiAdapter.notifyDataSetChanged();
                            curlatLonPoint = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                            selectedLocationTitle = item.getTitle();
                            if (isSelectedMode) {
                                if (position == 0) {
                                    curAddress = item.getSnippet();
                                } else {
                                    curAddress = addressHead + item.getSnippet() + item.getTitle();
                                }
                            } else {
                                shouldLoadList = false;
                                toMyLocation(true);
                            }
                        }
                    }
                }
            });
        }
        search_layout = findViewById(R.id.search_layout);
        serachLayoutWaterview = (WaterRelativeLayout) findViewById(R.id.serach_layout_waterview);
        // The watermark is applied to the search overlay only when the application config carries
        // watermark data.
        if (WeaverApplication.config != null && WeaverApplication.config.watermarkData != null) {
            serachLayoutWaterview.isWaterOnTop(true);
            serachLayoutWaterview.setWarterMart(WeaverApplication.config.watermarkData, WeaverApplication.config.watermarkData.enable_all);
        }
        search_list = (PullRefreshAndBottomLoadListView) findViewById(R.id.search_list);
        // Search hits are read at position minus one, and position 0 is treated as a non-data row;
        // position 3 maps to searchDatas index 2.
        search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int infoIndex = position - 1;
                if (infoIndex >= 0) {
                    if (searchDatas != null && infoIndex < searchDatas.size()) {
                        // The chosen hit becomes chooseItem, so the nearby search started after
                        // the camera settles lists it first and checked.
                        chooseItem = searchDatas.get(infoIndex);
                        LatLonPoint latLonPoint =
                                chooseItem.getLatLonPoint();
                        curlatLonPoint = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                        search_list.setVisibility(View.GONE);
                        // Hides the overlay and moves the camera to the hit, which starts reverse
                        // geocoding and the nearby search.
                        toMyLocation(true);
                    }
                }
            }
        });
        // Scrolling to the end of the search overlay asks nextPager for the next page.
        search_list.setOnLoadMoreListener(new PullRefreshAndBottomLoadListView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                nextPager();
            }
        });
        condition_text = (EditText) findViewById(R.id.condition_text);
        condition_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        // Clearing the box hides both the overlay and its list. Non-empty text starts nothing
        // until Enter is pressed.
        condition_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null || s.length() == 0) {
                    serachLayoutWaterview.setVisibility(View.GONE);
                    search_list.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        condition_text.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter starts a new search from page 0. Returning true
                // consumes that event, and other keys pass through.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    currentPage = 0;
                    try {
                        searchPois();
                    } catch (AMapException ex) {
                        ex.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.search_image).setOnClickListener(this);

        // curlatLonPoint keeps the passed web point, or stays unset until a location or geocode
        // result arrives, so the send button can report missing data.
        myLocationBtn = findViewById(R.id.setmylocation);
        // Handled in onClick, which starts a one-off LocationUtil fix.
        myLocationBtn.setOnClickListener(this);
        // Runs last because setUpMap depends on the mode fields and start points read above.
        try {
            initMap(savedInstanceState);
        } catch (AMapException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The coarse permission is checked only when the fine-permission check returns true. After
     * that, a GPS-off prompt appears unless the user earlier chose the option that stores
     * gpspermissionNoCheck.
     */
    private void checkLocationPermission() {
        if (ActivityUtil.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION,
                String.format(LanguageUtil.getText(this, "no_location_permission1"), LanguageUtil.getText(this, "app_name")))) {
            ActivityUtil.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION,
                    String.format(LanguageUtil.getText(this, "no_location_permission1"), LanguageUtil.getText(this, "app_name")));
        }
        // Once this preference is true the GPS check and its dialog are skipped for good.
        boolean isGpspermissionNoCheck = WeaverApplication.mPref.
                getBoolean("gpspermissionNoCheck", false);
        if (isGpspermissionNoCheck) {
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // The provider check and the dialog sit inside a try, so a failure here is logged and
            // the screen opens anyway.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.check_location_permission));
                // The dialog can't be dismissed with Back, so one of the three buttons must be
                // chosen.
                builder.setTitle(getString(R.string.prompt)).setCancelable(false);
                builder.setNeutralButton(getString(R.string.not_check), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // commit writes synchronously, so the opt-out is stored before the dialog
                        // closes.
                        WeaverApplication.mPref.edit().putBoolean("gpspermissionNoCheck", true).commit();
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(getString(R.string.now_open), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Opens the system location-source settings screen, and the activity stays
                        // underneath it.
                        Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(i);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(LanguageUtil.getText(this, "cancle"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                android.app.AlertDialog alert = builder.create();
                alert.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null point or a latitude of exactly 0.0 counts as not yet located, and only a toast is
     * shown. Otherwise the camera moves, which fires onCameraChangeFinish, and canMoveMap reaches
     * searchPois2 through isCameraMove after the reverse geocode.
     */
    private void toMyLocation(boolean canMoveMap) {
        if (curlatLonPoint == null
                || 0.0 == curlatLonPoint.latitude) {
            ActivityUtil.DisplayToast(this, LanguageUtil.getText(this, "locationing"));
        } else {
            isLocated = true;
            // Stored for onRegeocodeSearched. False keeps the device-location row at the top of
            // the nearby list, and true leaves it out.
            this.isCameraMove = canMoveMap;
            aMap.setMyLocationEnabled(true);
            aMap.moveCamera(CameraUpdateFactory
                    .newCameraPosition(new CameraPosition(curlatLonPoint, zoomRatio, 0, 0)));
        }
    }

    /**
     * Nearby search with an empty keyword, 10 results per page, centered on curlatLonPoint. A
     * successful result rebuilds pioDatas: chooseItem first if set, otherwise the device-location
     * row when isMapMove is false, then the returned POIs.
     */
    private void searchPois2(final boolean isMapMove) throws AMapException {
        query = new PoiSearch.Query("", "", cityCode);
        query.setPageSize(10);
        // Uses the shared currentPage, so after keyword paging the nearby query asks for that page
        // number too.
        query.setPageNum(currentPage);
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResultList, int resultCode) {
                // A non-success code leaves the list and the loading view as they were.
                if (resultCode == AMapException.CODE_AMAP_SUCCESS) {
                    List<PoiItem> pois = poiResultList.getPois();
                    // The old items' flags are cleared before the list is emptied, so a PoiItem
                    // reused later does not keep a stale check mark.
                    for (PoiItem poiItem : pioDatas) {
                        poiItem.setIndoorMap(false);
                    }
                    isLocalGetLoading = false;
                    try {
                        if (isSelectedMode) {
                            isLocalGetSuccessed = true;
                        }
                        pioDatas.clear();
                        if (chooseItem != null) {
                            pioDatas.add(chooseItem);
                            chooseItem.setIndoorMap(true);
                            // drop the nearby result that duplicates the chosen item
                            int dumpIndex = -1;
                            // Keeps the last index with an equal title and removes only that one;
                            // if titles match at 2 and 5, only index 5 is dropped.
                            for (int i = 0; i < pois.size(); i++) {
                                if (chooseItem.getTitle().equals(pois.get(i).getTitle())) {
                                    dumpIndex = i;
                                }
                            }
                            if (dumpIndex >= 0) {
                                pois.remove(dumpIndex);
                            }
                            // Makes the chosen hit's title the value that send returns.
                            selectedLocationTitle = chooseItem.getTitle();
                        } else if (currentlocation != null && !isMapMove) {
                            // Builds a row from the last device fix with an empty id, the POI name
                            // as title and the full address as snippet. As row 0, the adapter
                            // shows its snippet without the prefix.
                            LatLonPoint curLatLonPoint = new LatLonPoint(currentlocation.getLatitude(), currentlocation.getLongitude());
                            curAddress = currentlocation.getAddress();
                            selectedLocationTitle = currentlocation.getPoiName();
                            PoiItem curPoiItem = new PoiItem("", curLatLonPoint, currentlocation.getPoiName(), curAddress);
                            curPoiItem.setIndoorMap(true);
                            pioDatas.add(curPoiItem);
                        }
                        pioDatas.addAll(pois);
                        // A new adapter over the same pioDatas list is set after each successful
                        // search.
                        poiAdapter = new PiosAdatper(pioDatas, false);
                        pois_list.setAdapter(poiAdapter);
                        // The loading view is hidden after the first successful nearby search.
                        load_view.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {
                Log.e("99999", "onPoiItemSearched" + i);
            }
        });
        // The search center is curlatLonPoint at call time, not a point passed in by the caller.
        LatLonPoint lp = new LatLonPoint(curlatLonPoint.latitude, curlatLonPoint.longitude);
        // Limits results to a circle of 2000 metres around that center.
        poiSearch.setBound(new PoiSearch.SearchBound(lp, 2000, true));
        poiSearch.searchPOIAsyn();
    }

    /**
     * Keyword search, 50 results per page. An empty word shows a toast and returns before query is
     * replaced, so nextPager keeps paging the previous search.
     */
    private void searchPois() throws AMapException {
        String word = condition_text.getText().toString();
        // Clearing focus ends editing in the box while the request runs.
        condition_text.clearFocus();
        if (StringUtil.isEmpty(word)) {
            ActivityUtil.DisplayToast(this, getString(R.string.please_input_keywork));
            return;
        } else {
            query = new PoiSearch.Query(word, "", cityCode);
        }
        query.setPageSize(50);
        query.setPageNum(currentPage);
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int resultCode) {
                if (resultCode == AMapException.CODE_AMAP_SUCCESS) {
                    poiResult = result;
                    if (poiResult != null && poiResult.getPois() != null && !poiResult.getPois().isEmpty()) {
                        ArrayList<PoiItem> pois = poiResult.getPois();
                        // Page 0 replaces the results and sets a new adapter. Other pages append
                        // to the same list, but only if a first page already created
                        // searchAdapter.
                        if (currentPage == 0) {
                            searchDatas.clear();
                            searchDatas.addAll(pois);
                            searchAdapter = new PiosAdatper(searchDatas, true);
                            search_list.setAdapter(searchAdapter);
                            // More pages exist when the page count is above 1; a count of 1
                            // disables load-more at once.
                            search_list.setHasNext(poiResult.getPageCount() > 1);
                        } else {
                            if (searchAdapter != null) {
                                searchDatas.addAll(pois);
                                searchAdapter.notifyDataSetChanged();
                                search_list.loadMoreCompleted(null);
                            }
                        }
                        // The keyboard is hidden only when results arrived, so on an empty result
                        // it stays up for a new query.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(condition_text.getWindowToken(), 0);
                    } else {
                        if (search_list != null) {
                            // An empty page ends the load-more spinner and shows a toast, and the
                            // overlay below is still made visible.
                            search_list.loadMoreCompleted(null);
                        }
                        ActivityUtil.DisplayToast(WeaverLocationActivity.this, getString(R.string.empty_list_msg));
                    }
                    search_list.setVisibility(View.VISIBLE);
                    serachLayoutWaterview.setVisibility(View.VISIBLE);
                } else {
                    // On failure only a toast appears, and the overlay's visibility is unchanged.
                    ActivityUtil.DisplayToast(WeaverLocationActivity.this, getString(R.string.load_fail_try_again));
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem item, int rCode) {
            }
        });
        poiSearch.searchPOIAsyn();
    }

    /**
     * 初始化AMap对象
     */
    private void initMap(Bundle savedInstanceState) throws AMapException {
        // Consent to the privacy notice is recorded as shown and agreed before the MapView is
        // created.
        AMapLocationClient.updatePrivacyShow(this, true, true);
        AMapLocationClient.updatePrivacyAgree(this, true);
        mapView = findViewById(R.id.map);
        // The MapView needs the activity's lifecycle calls forwarded to it, starting with onCreate
        // and the saved state; onResume, onPause, onSaveInstanceState and onDestroy below do the
        // rest.
        mapView.onCreate(savedInstanceState);
        // In selected mode the map and its layout are hidden, and aMap and geocoderSearch stay
        // null, so only the location results feed the list.
        if (isSelectedMode) {
            mapView.setVisibility(View.GONE);
            View search_layout = findViewById(R.id.map_layout);
            search_layout.setVisibility(View.GONE);
            isLocalGetLoading = true;
        } else {
            // Builds the map, the geocoder and the camera setup once per instance.
            if (aMap == null) {
                aMap = mapView.getMap();
                geocoderSearch = new GeocodeSearch(this);
                geocoderSearch.setOnGeocodeSearchListener(this);
                setUpMap();
            }
        }
    }

    /**
     * super already finishes the activity. The explicit call still goes through the overridden
     * finish, which cancels loadListTask if one is set.
     */
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Registers this instance for camera changes, location sourcing and info windows, and hides
     * the built-in zoom and my-location controls. It then places the camera for the current mode.
     */
    private void setUpMap() {
        aMap.setOnCameraChangeListener(this);
        aMap.setMyLocationRotateAngle(180);
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false); //设置默认定位按钮是否显示
        aMap.getUiSettings().setLogoPosition(2);// 设置logo位置
        aMap.setInfoWindowAdapter(this);
        // Display modes center on the passed point and show its marker. The info-window content
        // comes from getInfoContents, which shows the snippet set to positionAddr.
        if (isViewMode) {
            aMap.moveCamera(CameraUpdateFactory
                    .newCameraPosition(new CameraPosition(pickedLatLng, zoomRatio, 0, 0)));
            aMap.addMarker(new MarkerOptions().position(pickedLatLng)
                    .title("好好学习").snippet(positionAddr)
                    .icon(BitmapDescriptorFactory.defaultMarker(240.0F))
                    .perspective(true).draggable(true)).showInfoWindow();
        } else {
            LatLng centerlatlng = null;
            // With a web start point the camera is centered there and the my-location layer is not
            // enabled, which matches activate returning early.
            if (0.0 != fromweblatitude) {
                centerlatlng = new LatLng(fromweblatitude, fromweblongitude);
                aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(centerlatlng,
                        zoomRatio, 0, 0)));
            } else {
                // The last fix is stored as strings. An empty or unparsable value becomes 0.0, and
                // the camera is moved only when both coordinates are non-zero; otherwise the map
                // keeps its default view.
                Double lastLatitude = NumberUtils.toDouble(RongContext.getInstance().sharedPreferences.getString("lastLocation_latitude", ""), 0.0);
                Double lastLongitude = NumberUtils.toDouble(RongContext.getInstance().sharedPreferences.getString("lastLocation_longitude", ""), 0.0);
                if (lastLatitude != 0.0 && lastLongitude != 0.0) {
                    centerlatlng = new LatLng(lastLatitude, lastLongitude);
                    aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(centerlatlng,
                            zoomRatio, 0, 0)));
                }
                // Enabling the my-location layer 10 ms later makes the map call activate on this
                // LocationSource, which starts the device location client.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        aMap.setMyLocationEnabled(true);
                    }
                }, 10);
            }
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }

    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            // Keeps the map's rendering in step with the activity's pause.
            mapView.onPause();
            // Once the first result has arrived, dropping mListener makes onLocationChanged ignore
            // results that arrive while paused.
            if (!isFirstGetLocal) {
                deactivate();
            }
        }

    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The map's state goes into the same bundle that initMap later passes to mapView.onCreate.
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        // Releases the map, the button-triggered LocationUtil and the location client. The client
        // is stopped before it is destroyed, and each reference is cleared so a repeat call skips
        // it.
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (localUtil != null) {
            localUtil.destroyLocation();
            localUtil = null;
        }
        if (null != mlocationClient) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
            mlocationClient = null;
        }
    }

    /**
     * getAddress issues only reverse queries, so forward-geocode results are not handled.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    /**
     * End of the camera-settle chain. On success it stores the address, its prefix, the city code
     * and the query point as curlatLonPoint, shows the search bar, then runs the nearby search
     * unless a row tap suppressed it.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        Log.e("99999", "onRegeocodeSearched" + rCode);
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                curAddress = result.getRegeocodeAddress().getFormatAddress();
                addressHead = result.getRegeocodeAddress().getProvince()
                        + result.getRegeocodeAddress().getCity()
                        + result.getRegeocodeAddress().getDistrict()
                        + result.getRegeocodeAddress().getTownship()
                        + result.getRegeocodeAddress().getNeighborhood();
                cityCode = result.getRegeocodeAddress().getCityCode();
                // The search bar appears only after a reverse geocode succeeds, which is also when
                // cityCode becomes available to the keyword query.
                if (search_layout != null) {
                    search_layout.setVisibility(View.VISIBLE);
                }
                // The queried point is the camera target from onCameraChangeFinish, so the
                // selection follows the center pin when the user drags the map.
                curlatLonPoint = new LatLng(result.getRegeocodeQuery().getPoint().getLatitude(),
                        result.getRegeocodeQuery().getPoint().getLongitude());
                if (pois_list != null) {
                    if (shouldLoadList) {
                        // Both branches end in searchPois2, which searches around the
                        // curlatLonPoint set just above.
                        if (0.0 != fromweblatitude) {
                            loadListDatas(new LatLonPoint(fromweblatitude, fromweblongitude), isCameraMove);
                        } else if (result != null && result.getRegeocodeQuery() != null
                                && result.getRegeocodeQuery().getPoint() != null) {
                            loadListDatas(result.getRegeocodeQuery().getPoint(), isCameraMove);
                        }
                    } else {
                        // Consumes the one-shot suppression set by a nearby-row tap, so the next
                        // camera move loads the list again.
                        shouldLoadList = true;
                    }
                }
            } else {
                Toast.makeText(this, LanguageUtil.getText(this, "no_result"), Toast.LENGTH_SHORT).show();
            }
        } else if (rCode == 27) {
            // Code 27 shows the network error text, and other failure codes are not shown to the
            // user.
            Toast.makeText(this, LanguageUtil.getText(this, "network_error"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each time the camera settles, the new center is reverse-geocoded and flows on through
     * onRegeocodeSearched.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        LatLonPoint point = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
        if (curlatLonPoint != null) {
            aMap.getProjection().getVisibleRegion().latLngBounds.contains(curlatLonPoint);
        }
        getAddress(point);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // With a web start point no device location is requested, so the map stays on the caller's
        // point. The client is created and started only once, and later calls just replace
        // mListener.
        if (0.0 != fromweblatitude) {
            return;
        }
        mListener = listener;
        if (mlocationClient == null) {
            try {
                // A dynamic API key from the config is applied before the client is built;
                // otherwise the client uses its default key setup.
                if (WeaverApplication.config != null && !TextUtils.isEmpty(WeaverApplication.config.amap_api_key_dynamic)) {
                    AMapLocationClient.setApiKey(WeaverApplication.config.amap_api_key_dynamic);
                }
                AMapLocationClient.updatePrivacyShow(this, true, true);
                AMapLocationClient.updatePrivacyAgree(this, true);
                mlocationClient = new AMapLocationClient(this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            mLocationOption = getDefaultOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    /**
     * High-accuracy single fix with address data, a 10-second network timeout, and the latest fix
     * preferred. Each startLocation gives one result to onLocationChanged.
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式
        mOption.setGpsFirst(false);//可选，设置是否gps优先
        mOption.setHttpTimeOut(10000);//可选，设置网络请求超时时间
        mOption.setInterval(60000);//可选，设置定位间隔
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息
        mOption.setOnceLocation(true);//可选，设置是否单次定位
        mOption.setOnceLocationLatest(true);//可选，设置是否等待wifi刷新
        return mOption;
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Only detaches the listener, so later fixes are ignored. The client itself is stopped
        // only in onDestroy.
        mListener = null;

    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The marker's snippet, set to positionAddr in setUpMap, fills the tip text.
        View view = getLayoutInflater().inflate(R.layout.map_tip_layout, null);
        TextView tipTextView = view.findViewById(R.id.tip);
        tipTextView.setText(marker.getSnippet());
        return view;
    }

    /**
     * Last accepted device fix. searchPois2 reads it to build the device-location row at the top
     * of the nearby list.
     */
    AMapLocation currentlocation;

    @Override
    public void onLocationChanged(AMapLocation currentlocation) {
        Log.e("99999", "onLocationChanged2");
        if (currentlocation.getLatitude() != 0.0 || currentlocation.getLongitude() != 0.0) {
            if (mListener != null && currentlocation != null) {
                this.currentlocation = currentlocation;
                curlatLonPoint = new LatLng(currentlocation.getLatitude(), currentlocation.getLongitude());
                // Passing false puts the device-location row at the top of the nearby list.
                loadListDatas(new LatLonPoint(currentlocation.getLatitude(), currentlocation.getLongitude()), false);
                // Only the first accepted fix is saved for setUpMap to use on the next visit, and
                // only it moves the camera here.
                if (isFirstGetLocal) {
                    isFirstGetLocal = false;
                    SharedPreferences.Editor editor = RongContext.getInstance().sharedPreferences.edit();
                    editor.putString("lastLocation_latitude", curlatLonPoint.latitude + "");
                    editor.putString("lastLocation_longitude", curlatLonPoint.longitude + "");
                    editor.commit();
                    // False reaches searchPois2 through the reverse geocode, so the device row
                    // stays on top after the camera moves.
                    toMyLocation(false);
                }
            }
        }
    }

    /**
     * Only the my-location button is handled. Each tap starts a new LocationUtil whose result goes
     * to locationListener.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.setmylocation) {
            try {
                localUtil = new LocationUtil(this, locationListener, true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Receives the fix requested by the my-location button. Unlike onLocationChanged, a zero in
     * either coordinate is rejected, and the error code is shown in a toast.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                try {
                    if (0.0 != aMapLocation.getLatitude() && 0.0 != aMapLocation.getLongitude()) {
                        currentlocation = aMapLocation;
                        curlatLonPoint = new LatLng(currentlocation.getLatitude(), currentlocation.getLongitude());
                        // In selected mode there is no map, so the list is reset to a single
                        // checked current-location row and then filled by a nearby search.
                        if (isSelectedMode) {
                            Log.e("99999", "onLocationChanged4");
                            pioDatas.clear();
                            LatLonPoint curLatLonPoint = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                            curAddress = aMapLocation.getAddress();
                            PoiItem curPoiItem = new PoiItem("", curLatLonPoint, LanguageUtil.getText(WeaverLocationActivity.this, "location_has_brackets"), curAddress);
                            curPoiItem.setIndoorMap(true);
                            pioDatas.add(curPoiItem);
                            poiAdapter = new PiosAdatper(pioDatas, false);
                            pois_list.setAdapter(poiAdapter);
                            load_view.setVisibility(View.GONE);
                            // If the province name equals the city name, it is not repeated:
                            // province "X", city "X", district "D" gives "XD", while province "P",
                            // city "C", district "D" gives "PCD".
                            String addressHead1 = aMapLocation.getProvince() == null ? "" : aMapLocation.getProvince();
                            if (addressHead1.equals(aMapLocation.getCity() == null ? "" : aMapLocation.getCity())) {
                                addressHead = currentlocation.getCity() + currentlocation.getDistrict();
                            } else {
                                addressHead = currentlocation.getProvince() + currentlocation.getCity() + currentlocation.getDistrict();
                            }
                            // searchPois2 replaces the single row with the device row, titled by
                            // POI name, plus results within 2000 m of the fix.
                            loadListDatas(curLatLonPoint, false);
                        } else {
                            // Outside selected mode the check marks are cleared and the camera
                            // moves to the fix, and the camera-settle chain reloads the list.
                            for (PoiItem poiItem : pioDatas) {
                                poiItem.setIndoorMap(false);
                            }
                            isLocated = true;
                            if (aMap != null) {
                                aMap.setMyLocationEnabled(true);
                                aMap.moveCamera(CameraUpdateFactory
                                        .newCameraPosition(new CameraPosition(curlatLonPoint, zoomRatio, 0, 0)));
                            }
                        }
                    } else {
                        String errText = LanguageUtil.getText(WeaverLocationActivity.this, "location_err_no") + aMapLocation.getErrorCode();
                        ActivityUtil.DisplayToast(WeaverLocationActivity.this, errText);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                String errText = LanguageUtil.getText(WeaverLocationActivity.this, "location_fail_no");
                ActivityUtil.DisplayToast(WeaverLocationActivity.this, errText);
            }
        }
    };

    /**
     * Asks for the address within 2000 metres of the point in AMap coordinates. The answer arrives
     * asynchronously in onRegeocodeSearched.
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 2000,
                GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * Every exit path, including back, back() and a successful send, passes through here, so a
     * pending loadListTask is cancelled and cleared first.
     */
    public void finish() {
        if (loadListTask != null) {
            loadListTask.cancel(true);
            loadListTask = null;
        }
        super.finish();
    }

    /**
     * The point argument is not passed on, because searchPois2 centers on curlatLonPoint. An
     * AMapException from building the search is logged and the list stays as it was.
     */
    private void loadListDatas(final LatLonPoint latLonPoint, final boolean isMapMove) {
        try {
            searchPois2(isMapMove);
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan of the installed packages for an exact package-name match.
     */
    public boolean getLocalPackageInfo(String s) {
        List<PackageInfo> infos = getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo info : infos) {
            if (info.packageName.equals(s)) {
                return true;
            }
        }
        return false;
    }

    private LatLng pickedLatLng;

    /**
     * Offers only the navigation apps that are found installed, using ids 1 to 3 that the switch
     * below maps back. With none installed it shows a toast and returns. The destination is
     * pickedLatLng and positionAddr from the intent.
     */
    public void showNaviWindow() {
        final boolean minimapTag = getLocalPackageInfo("com.autonavi.minimap");
        final boolean baidumapTag = getLocalPackageInfo("com.baidu.BaiduMap");
        final boolean tencentmapTag = getLocalPackageInfo("com.tencent.map");
        final String appName = getApplicationInfo().name;
        if (!minimapTag && !baidumapTag && !tencentmapTag) {
            ActivityUtil.DisplayToast(this, LanguageUtil.getText(this, "not_install_map"));
            return;
        }

        IosDialog dialog = new IosDialog(this);
        List<SheetItem> items = new ArrayList<SheetItem>();
        if (minimapTag) {
            items.add(new SheetItem(getString(R.string.mini_map_navigation), null, 1));
        }
        if (baidumapTag) {
            items.add(new SheetItem(LanguageUtil.getText(this, "baidu_map_navigation"), null, 2));
        }
        if (tencentmapTag) {
            items.add(new SheetItem(getString(R.string.tencent_map_navigation), null, 3));
        }
        dialog.setSheetItems(items, new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int which) {
                switch (which) {
                    case 3:
                        if (!tencentmapTag) {
                            ActivityUtil.DisplayToast(WeaverLocationActivity.this, LanguageUtil.getText(WeaverLocationActivity.this, "not_install_map"));
                            return;
                        }

                        // Driving route request with the encoded address as the label and the
                        // coordinates as "lat,lng". Uri.encode percent-encodes, so "A B" becomes
                        // "A%20B".
                        String tencentURL = "qqmap://map/routeplan?type=drive&policy=0&referer=" + appName;
                        tencentURL += "&to=" + Uri.encode(positionAddr) + "&tocoord=" + pickedLatLng.latitude + "," + pickedLatLng.longitude;

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setPackage("com.tencent.map");
                        Uri uri = Uri.parse(tencentURL);
                        intent.setData(uri);
                        startActivity(intent);
                        break;
                    case 2:
                        if (!baidumapTag) {
                            ActivityUtil.DisplayToast(WeaverLocationActivity.this, LanguageUtil.getText(WeaverLocationActivity.this, "not_install_map"));
                            return;
                        }
                        try {
                            // This request passes only the encoded address with a declared
                            // coordinate type, no coordinates. startActivity sits in a try because
                            // it throws when no app handles the URI.
                            String baiduURL = "baidumap://map/direction?destination=" + Uri.encode(positionAddr) + "&coord_type=bd09ll&mode=driving&src=andr.sample.mobileapp";

                            Intent i1 = new Intent();
                            i1.setData(Uri.parse(baiduURL));
                            startActivity(i1);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            ActivityUtil.DisplayToast(WeaverLocationActivity.this, LanguageUtil.getText(WeaverLocationActivity.this, "location_exception"));
                        }
                        break;
                    case 1:
                        if (!minimapTag) {
                            ActivityUtil.DisplayToast(WeaverLocationActivity.this, LanguageUtil.getText(WeaverLocationActivity.this, "not_install_map"));
                            return;
                        }

                        // This request passes only the coordinates, no address text.
                        Intent actionIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("androidamap://navi?sourceApplication=" + appName + "&lat="
                                        + pickedLatLng.latitude + "&lon=" + pickedLatLng.longitude + "&dev=0"));
                        actionIntent.setPackage("com.autonavi.minimap");
                        startActivity(actionIntent);
                        break;

                }
            }
        });

        dialog.show();
    }

    /**
     * Serves both lists. isFromSearch chooses the address format and hides the check mark. It
     * keeps the caller's list rather than a copy, so the outside changes appear after
     * notifyDataSetChanged.
     */
    class PiosAdatper extends SwipeBaseAdapter {

        private List<PoiItem> listDatas = new ArrayList<PoiItem>();
        private boolean isFromSearch;

        public PiosAdatper(List<PoiItem> listDatas, boolean isFromSearch) {
            this.listDatas = listDatas;
            this.isFromSearch = isFromSearch;
        }

        @Override
        public int getCount() {
            return listDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return listDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Recycled rows reuse the holder stored in their tag, so the views are looked up only
            // when a row is inflated.
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(WeaverLocationActivity.this, R.layout.amp_list_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.detail_address = (TextView) convertView.findViewById(R.id.detail_address);
                holder.botttom_line = convertView.findViewById(R.id.botttom_line);
                holder.isChecked = convertView.findViewById(R.id.isChecked);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            PoiItem item = listDatas.get(position);
            holder.title.setText(item.getTitle());
            if (isFromSearch) {
                // Search rows show province, then the city unless it equals the province, then
                // area name and snippet: "P", "P", "D", "S" gives "PDS".
                String province = item.getProvinceName() == null ? "" : item.getProvinceName();
                String detail_address = "";
                detail_address += province;
                if (!province.equals(item.getCityName())) {
                    detail_address += item.getCityName();
                }
                detail_address += item.getAdName() + item.getSnippet();
                holder.detail_address.setText(detail_address);
            } else {
                // Row 0 of the nearby list carries a full address, while the other rows get the
                // shared prefix in front of their snippet.
                if (position == 0) {
                    holder.detail_address.setText(item.getSnippet());
                } else {
                    holder.detail_address.setText(addressHead + item.getSnippet());
                }
            }

            // The check mark appears only in the nearby list, on the flagged item.
            if (!isFromSearch && item.isIndoorMap()) {
                holder.isChecked.setVisibility(View.VISIBLE);
            } else {
                holder.isChecked.setVisibility(View.GONE);
            }

            // The last row's divider has no left inset, while the others are indented by the
            // default padding.
            if (position == (listDatas.size() - 1)) {
                holder.botttom_line.setPadding(0, 0, 0, 0);
            } else {
                holder.botttom_line.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_default), 0, 0, 0);
            }

            return convertView;
        }

        class Holder {
            public View isChecked;
            public TextView title;
            public TextView detail_address;
            public View botttom_line;
        }
    }

    /**
     * Needs an earlier search. It advances while currentPage is below pageCount minus one; with 3
     * pages it fetches 1 and then 2, and at 2 it turns load-more off. The re-run reuses the last
     * poiSearch and its listener.
     */
    public void nextPager() {
        if (query == null || poiSearch == null || searchDatas == null) {
            return;
        }
        if (poiResult.getPageCount() - 1 > currentPage) {
            currentPage++;
            query.setPageNum(currentPage);
            poiSearch.searchPOIAsyn();
        } else {
            search_list.setHasNext(false);
            search_list.loadMoreCompleted(null);
        }
    }

    /**
     * Canvas is the layout size minus 100 px on each axis; a 1080x800 layout gives 980x700, and
     * anything beyond is clipped. getLeft and getTop are relative to each view's parent, so the
     * overlays line up only when they share the map's parent.
     */
    public static Bitmap getMapAndViewScreenShot(Bitmap mapSnapBitmap, ViewGroup relativeLayout,
                                                 MapView mapView, View... views) {
        int width = relativeLayout.getWidth() - 100;
        int height = relativeLayout.getHeight() - 100;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(mapSnapBitmap, mapView.getLeft(), mapView.getTop(), null);
        for (View view : views) {
            // The drawing cache supplies a bitmap of each overlay view to draw at its layout
            // position.
            view.setDrawingCacheEnabled(true);
            canvas.drawBitmap(view.getDrawingCache(), view.getLeft(), view.getTop(), null);
        }
        return bitmap;
    }
}
