package com.zenrera.hdearth.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.activity.AbroadStreetViewActivity;
import com.zenrera.hdearth.activity.PanoramaActivity;
import com.zenrera.hdearth.adconfig.ShowAdManager;
import com.zenrera.hdearth.entity.ZkTokenData;
import com.zenrera.hdearth.utils.ApiManager;
import com.zenrera.hdearth.utils.CesiumJavaScriptInterface;
import com.zenrera.hdearth.utils.ChinaBoundaryUtils;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.ToolUtils;
import com.zenrera.hdearth.view.PermissionExplanationDialogFragment;
import com.tencent.smtt.sdk.WebView;
import java.io.IOException;
import java.lang.ref.WeakReference;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements CesiumJavaScriptInterface.OnBillboardClickListener, PermissionExplanationDialogFragment.PermissionExplanationListener, LocationListener, SensorEventListener {

    private View rootView;
    private WebView webView;

    private OnDataPayListener dataPayListener;
    private TextView tv_into_street;
    private boolean isResolvingStreetViewLocation;



    private void loadZKSginCode(){
        ZkTokenData zkTokenData = spm.getZkTokenData();
        // A cached sign code is reused only while it is non-empty and its age, now minus its saved
        // time, is below ZKTOKEN_FLUSH_TIME. A null record, an empty code or an old record
        // triggers a new request.
        if (zkTokenData != null && zkTokenData.getSignCode() != null && zkTokenData.getSignCode().length() > 0 && System.currentTimeMillis() - zkTokenData.getTime() < GlobalConstants.ZKTOKEN_FLUSH_TIME) {
            return;
        }

        JSONObject jsonBody = new JSONObject();
        MediaType JSON = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(JSON, jsonBody.toString());


        ApiManager.makeApiCall(spm.getStringToken(),"/changeMap/createToken", "POST", null, body, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String responseData) {
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    // getString throws if "data" is absent. The catch then saves nothing, so the
                    // next call requests again.
                    String zkTokenSign = jsonObject.getString("data");
                    ZkTokenData zkTokenData = new ZkTokenData();
                    // The receipt time is stored with the code because the freshness check above
                    // measures age from it.
                    zkTokenData.setTime(System.currentTimeMillis());
                    zkTokenData.setSignCode(zkTokenSign);
                    spm.saveZkTokenData(zkTokenData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e("API", "Error: " + throwable.getMessage());
            }
        });
    }

    private void loadZKFreeSginCode(){
        ZkTokenData zkTokenData = spm.getZkFreeTokenData();
        // This has the same freshness rule as loadZKSginCode, but it reads and writes the separate
        // free-token record.
        if (zkTokenData != null && zkTokenData.getSignCode() != null && zkTokenData.getSignCode().length() > 0 && System.currentTimeMillis() - zkTokenData.getTime() < GlobalConstants.ZKTOKEN_FLUSH_TIME) {
            return;
        }

        JSONObject jsonBody = new JSONObject();
        MediaType JSON = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(JSON, jsonBody.toString());


        ApiManager.makeApiCall(spm.getStringToken(), "/changeMap/createFreeToken", "POST", null, body, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String responseData) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseData);
                        String zkTokenSign = jsonObject.getString("data");
                        ZkTokenData zkTokenData = new ZkTokenData();
                        zkTokenData.setTime(System.currentTimeMillis());
                        zkTokenData.setSignCode(zkTokenSign);
                        spm.saveZkFreeTokenData(zkTokenData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e("API", "Error: " + throwable.getMessage());
            }
        });
    }

    private ImageButton vr_button;
    private TextView txt_vr;
    private boolean isVrSelected = false;
    private ImageButton panor_button;
    private TextView panor_bgm;

    /**
     * The host activity is expected to implement this. onAttach assigns it only when the context
     * is an instance of it.
     */
    public interface OnDataPayListener {
        void onDataPay(int ydx, int bdx);
    }

    private ImageView iv_cancel_vr;

    private double latitude_wgs, longitude_wgs;
    private boolean boolVrShow;
    private String panorId;

    private Handler handler = new Handler();
    private Runnable refreshAdRunnable;

    private boolean isShowPanorCenter;

    private boolean isCompassMode;
    private OnBackPressedCallback compassBackPressedCallback;
    private WeakReference<Context> contextRef;
    private ActivityResultLauncher<String[]> customCompassImagePickerLauncher;
    private SharedPreferencesManager spm;
    private ActivityResultLauncher<String> requestPermissionLauncher;
    private ActivityResultLauncher<String> cameraPermissionLauncher;
    private LocationManager locationManager;

    private LinearLayout ll_cross_center, ll_panor_center;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The callback starts enabled only if compass mode is already on. Registering it with the
        // view lifecycle owner removes it when the view is destroyed.
        compassBackPressedCallback = new OnBackPressedCallback(isCompassMode) {
            @Override
            public void handleOnBackPressed() {
                closeCompassForBackPress();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), compassBackPressedCallback);

    }

    /**
     * Each open/close pair calls the same-named function in the page loaded into the WebView. The
     * result is ignored.
     */
    private void openWorldNaturalHeritage() {
        webView.evaluateJavascript("openWorldNaturalHeritage();", null);
    }

    private void closeWorldNaturalHeritage() {
        webView.evaluateJavascript("closeWorldNaturalHeritage();", null);
    }

    private void openGeologicalRelics() {
        webView.evaluateJavascript("openGeologicalRelics();", null);
    }

    private void closeGeologicalRelics() {
        webView.evaluateJavascript("closeGeologicalRelics();", null);
    }

    private void openFossilSites() {
        webView.evaluateJavascript("openFossilSites();", null);
    }

    private void closeFossilSites() {
        webView.evaluateJavascript("closeFossilSites();", null);
    }

    private void openPrehistoricLife() {
        webView.evaluateJavascript("openPrehistoricLife();", null);
    }

    private void closePrehistoricLife() {
        webView.evaluateJavascript("closePrehistoricLife();", null);
    }

    private void openPopulationAgeStructure() {
        webView.evaluateJavascript("openPopulationAgeStructure();", null);
    }

    private void closePopulationAgeStructure() {
        webView.evaluateJavascript("closePopulationAgeStructure();", null);
    }

    private void openHigherEducationInstitutions() {
        webView.evaluateJavascript("openHigherEducationInstitutions();", null);
    }

    private void closeHigherEducationInstitutions() {
        webView.evaluateJavascript("closeHigherEducationInstitutions();", null);
    }

    private void openComprehensiveHospitals() {
        webView.evaluateJavascript("openComprehensiveHospitals();", null);
    }

    private void closeComprehensiveHospitals() {
        webView.evaluateJavascript("closeComprehensiveHospitals();", null);
    }

    private void openXuanzangRoute() {
        webView.evaluateJavascript("openXuanzangRoute();", null);
    }

    private void closeXuanzangRoute() {
        webView.evaluateJavascript("closeXuanzangRoute();", null);
    }

    private void openSilkRoad() {
        webView.evaluateJavascript("openSilkRoad();", null);
    }

    private void closeSilkRoad() {
        webView.evaluateJavascript("closeSilkRoad();", null);
    }
    
    private void clearVr() {
        iv_cancel_vr.setVisibility(View.GONE);
        // vr_id from the ad config selects which layer is cleared. Any value other than 0 or 1
        // only resets the button, label and selection flag.
        int vr_id = spm.getAdConfig().getVr_id();
        vr_button.setImageResource(R.drawable.ic_vr);
        txt_vr.setTextColor(Color.parseColor("#ffffff"));
        isVrSelected = false;

        if(vr_id == 0){
            clearClusters(null);
        }else if(vr_id == 1){
            boolVrShow = false;
            clearMarkers();
            clearMarkers2();
        }

    }

    // Resolves off the main thread whether the current position is in mainland China,
    // then opens the domestic panorama or the abroad street view.
    private void openStreetViewAtCurrentLocation() {
        Context context = getContext();
        if (context == null || isResolvingStreetViewLocation) {
            return;
        }
        // Position and panorama id are copied into finals before the thread starts, so later
        // location updates cannot change which place is resolved or opened.
        final double streetViewLatitude = latitude_wgs;
        final double streetViewLongitude = longitude_wgs;
        final String streetViewPanoId = panorId;
        // The flag is set before the worker thread starts, so repeated taps while a check is
        // running return early. Both the success and the failure path clear it on the main thread.
        isResolvingStreetViewLocation = true;
        new Thread(() -> {
            try {
                // Taiwan is tested first. Because && short-circuits, isInsideChina only runs when
                // the point is outside Taiwan, and either call may throw the IOException or
                // JSONException caught below.
                final boolean insideChinaMainland = !ChinaBoundaryUtils.isInsideTaiwan(context, streetViewLatitude, streetViewLongitude)
                        && ChinaBoundaryUtils.isInsideChina(context, streetViewLatitude, streetViewLongitude);
                new Handler(Looper.getMainLooper()).post(() -> {
                    // The flag is cleared before the isAdded check, so a fragment that detached
                    // during the check is not left blocking later requests.
                    isResolvingStreetViewLocation = false;
                    if (!isAdded() || getContext() == null) {
                        return;
                    }
                    if (insideChinaMainland) {
                        // A point inside the mainland with a null or empty panorama id opens
                        // nothing.
                        if (streetViewPanoId != null && !streetViewPanoId.isEmpty()) {
                            Intent intent = new Intent(getContext(), PanoramaActivity.class);
                            intent.putExtra("url", "https://map.baidu.com/mobile/webapp/index/streetview/pid=" + streetViewPanoId + "&from=indexMap");
                            startActivity(intent);
                        }
                    } else {
                        openAbroadStreetView(streetViewLatitude, streetViewLongitude);
                    }
                });
            } catch (IOException | JSONException e) {
                Log.e("HomeFragment", "Unable to load China boundary data", e);
                new Handler(Looper.getMainLooper()).post(() -> {
                    isResolvingStreetViewLocation = false;
                    if (isAdded() && getContext() != null) {
                        Toast.makeText(getContext(), "\u8857\u666f\u533a\u57df\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, "street-view-region-check").start();
    }

    private void openAbroadStreetView(double latitude, double longitude) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, AbroadStreetViewActivity.class);
        // Only longitude goes through normalizeLongitude. Latitude is passed unchanged.
        intent.putExtra("street_view_longitude", ChinaBoundaryUtils.normalizeLongitude(longitude));
        intent.putExtra("street_view_latitude", latitude);
        startActivity(intent);
    }

    private void openPanoramaInternal() {
        // clearVr runs first, so the VR layer is removed before the panorama layer is added.
        isShowPanorCenter = true;
        clearVr();
        addBdsl(null);
        getPanorama();
        ll_panor_center.setVisibility(View.VISIBLE);
        ll_cross_center.setVisibility(View.GONE);
        panor_button.setImageResource(R.drawable.ic_street_sel);
        panor_bgm.setTextColor(Color.parseColor("#2979FF"));

        // The street-view hint stays visible on each open until "hasIntoStreet" is true in
        // "app_prefs".
        if(!getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getBoolean("hasIntoStreet", false))
            tv_into_street.setVisibility(View.VISIBLE);
    }

    /**
     * This toggles the panorama mode on and off, based on isShowPanorCenter.
     */
    private void showPanor() {
        if(isShowPanorCenter){
            clearPanrama();
        }else {
            openPanoramaInternal();
        }
    }

    private void clearPanrama() {
        delBdsl(null);
        ll_cross_center.setVisibility(View.VISIBLE);
        ll_panor_center.setVisibility(View.GONE);
        panor_button.setImageResource(R.drawable.ic_street_un);
        panor_bgm.setTextColor(Color.parseColor("#ffffff"));
        isShowPanorCenter = false;
    }


    private void loadAd(){
        try {
            ShowAdManager.preloadFullScreenAd(getContext());

            // Set up a new ad refresh task
            refreshAdRunnable = new Runnable() {
                @Override
                public void run() {
                    reloadAd();
                }
            };
            handler.postDelayed(refreshAdRunnable, 1200000L); // 20 minutes
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void reloadAd() {
        Log.i("HomeFragment", "Advertisements may become ineffective , reload Ad");
        // The pending refresh is removed before loadAd posts a new one, so reloading keeps a
        // single scheduled refresh. Each direct call to loadAd adds one more.
        handler.removeCallbacks(refreshAdRunnable);
        loadAd();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            contextRef = new WeakReference<>(context);
            locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            // The launchers are registered in onAttach because registerForActivityResult must be
            // called before the fragment is created.
            requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    // On the "vivo" channel, startLocationUpdates runs only when EXAMINE_STATUS is
                    // false and attribution is set. Otherwise autoLocationUpdates runs. The custom
                    // dialog is dismissed whether permission is granted or denied.
                    if (ToolUtils.getChannel(getContext()).equals("vivo")) {
                        if (!GlobalConstants.EXAMINE_STATUS && spm.getIsAttribution()) {
                            startLocationUpdates();
                        } else {
                            autoLocationUpdates();
                        }
                    } else {
                        startLocationUpdates();
                    }
                } else {
                    showPrivacyPolicyDialog();
                }
                dismissCustomDialog();
            });
            cameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    // The preview is enabled only if compass mode is still on when the permission
                    // result arrives.
                    if (isCompassMode) {
                        enableCompassCameraPreview();
                    }
                } else if (getContext() != null) {
                    Toast.makeText(getContext(), "请先开启相机权限", Toast.LENGTH_SHORT).show();
                }
            });
            customCompassImagePickerLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> {
                if (uri != null) {
                    addCustomCompassStyle(uri);
                }
            });
            if (context instanceof OnDataPayListener) {
                dataPayListener = (OnDataPayListener) context;
            } else {
                throw new RuntimeException(context.toString() + " must implement OnDataPayListener");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        contextRef.clear();
    }

    /**
     * The UI counts as usable only while the fragment is added and the activity, root view and
     * WebView all exist.
     */
    private boolean isHomeUiAlive() {
        return isAdded() && getActivity() != null && rootView != null && webView != null;
    }

    /**
     * The state is checked once before posting and again inside the posted task, because the
     * fragment can detach or lose its views between the post and the run. A null action is
     * ignored.
     */
    private void runOnHomeUiThreadSafely(Runnable action) {
        FragmentActivity activity = getActivity();
        if (activity == null || rootView == null || webView == null || !isAdded() || action == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (!isHomeUiAlive()) {
                return;
            }
            action.run();
        });
    }

}
