/*
 * Start screen that shows a grid of promoted apps, a privacy policy link and a start button, and
 * sends an app token once per install. Its app-list flow matches the exit screen's, but it fills
 * Utils.splashAppList from the network or from the "splash_json" preference, and it also
 * prefetches the exit list so that list is ready later. A Facebook interstitial ad is created and
 * loaded in onCreate, shown after the start button launches SplashActivity, and reloaded whenever
 * it is dismissed. When SplashActivity finishes with RESULT_OK, this screen finishes as well.
 */
package dorsaza.dev.downloadaadhaarcard.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;

import dorsaza.dev.downloadaadhaarcard.Adapter.AppListAdapter;
import dorsaza.dev.downloadaadhaarcard.R;
import dorsaza.dev.downloadaadhaarcard.parser.AppList;
import dorsaza.dev.downloadaadhaarcard.parser.AppListJSONParser;
import dorsaza.dev.downloadaadhaarcard.parser.NetworkChangeReceiver;
import dorsaza.dev.downloadaadhaarcard.parser.Utils;
import dorsaza.dev.downloadaadhaarcard.token.SendAppToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkipActivity extends AppCompatActivity implements AppListJSONParser.AppListListener, View.OnClickListener {

    private AppListJSONParser objAppListJSONParser;
    private AppListAdapter objAppListAdapter;
    private NetworkChangeReceiver mNetworkBroadcastReceiver;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView rvApplist;
    private LinearLayout llPrivacyPolicy, llStart;
    /**
     * Request code checked in onRequestPermissionsResult for the storage permission.
     */
    private final static int MY_REQUEST_CODE_SHARE = 1;
    private static final int REQ_CODE_GALLERY_CAMERA = 124;
    static SharedPreferences sp;
    static SharedPreferences.Editor editor;
    /**
     * Token state kept under "gm" in the preferences named after the package: empty before the
     * first run, "0" until the token is sent, "1" after.
     */
    String gm;
    /**
     * Guards the first-run setup in setStoreToken; it starts at 0 and nothing in this class
     * changes it.
     */
    private int i = 0;

    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skip);
        initFBInterstitial(this);
        loadFBInterstitial();
        objAppListJSONParser = new AppListJSONParser();
        bindView();
        gridLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);

        setStoreToken(getResources().getString(R.string.app_name));

    }

    /**
     * Example: on first launch gm is missing, so it is written as "0"; with a connection
     * SendAppToken runs and gm becomes "1", so later launches send nothing. If the first launch is
     * offline, gm stays "0" and the token is tried again on the next launch.
     */
    private void setStoreToken(String token) {
        sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        gm = sp.getString("gm", "");
        if (i == 0) {
            if (gm.equals("")) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("gm", "0");
                editor.commit();
                gm = sp.getString("gm", "");
            }
        }
        if (Utils.CheckNet(this)) {
            try {
                if (gm.equals("0")) {
                    // gm is set to "1" right after the task starts, without waiting for the task
                    // to finish.
                    new SendAppToken(getApplicationContext()).execute(token);
                    editor = sp.edit();
                    editor.putString("gm", "1");
                    editor.commit();
                }
            } catch (Exception e) {
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {

        switch (requestCode) {
            case MY_REQUEST_CODE_SHARE:
                // Reads grantResults[0], so it expects at least one result; each refusal asks
                // again for READ_EXTERNAL_STORAGE for as long as it is still not granted.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(
                                new String[]{
                                        Manifest.permission.READ_EXTERNAL_STORAGE},
                                MY_REQUEST_CODE_SHARE);
                    }
                }
                break;


            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void bindView() {
        rvApplist = findViewById(R.id.rvAppList);
        llPrivacyPolicy = findViewById(R.id.llPrivacyPolicy);
        llPrivacyPolicy.setOnClickListener(this);
        llStart = findViewById(R.id.llStart);
        llStart.setOnClickListener(this);
    }

    /**
     * Builds the adapter and the grid on the first call, and afterwards only resets the adapter's
     * list.
     */
    private void setRecyclerView(ArrayList<AppList> lstAppLists) {
        rvApplist.setVisibility(View.VISIBLE);
        if (objAppListAdapter == null) {
            objAppListAdapter = new AppListAdapter(this, lstAppLists);
            rvApplist.setLayoutManager(gridLayoutManager);
            rvApplist.setAdapter(objAppListAdapter);
        } else {
            objAppListAdapter.resetAppList(lstAppLists);
        }
    }

    /**
     * Online, any cached splash list is shown at once while a fresh one is requested, and the exit
     * list is requested only when none is cached yet; offline, the saved preference copy is used
     * instead.
     */
    public void setNetworkdetail() {
        if (Utils.CheckNet(this)) {
            requestAppList(false);
            if (Utils.splashAppList.size() > 0) {
                setRecyclerView(Utils.splashAppList);
            } else {
                requestAppList(false);
            }
            if (!(Utils.exitAppList.size() > 0)) {
                requestAppList(true);
            }
        } else {
            showMoreApps();
        }
    }

    private void requestAppList(boolean isExit) {
        if (isExit) {
            objAppListJSONParser.SelectAllApps(this, Utils.strURLExitHalf, isExit);
        } else {
            objAppListJSONParser.SelectAllApps(this, Utils.strURLSplashHalf, isExit);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mNetworkBroadcastReceiver = new NetworkChangeReceiver(this);
        // Registered only while the screen is resumed; onPause removes this same instance, and
        // each resume creates a new one.
        registerReceiver(mNetworkBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mNetworkBroadcastReceiver);
    }

    /**
     * Left empty, so the back key does not close this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1010 is the request code used when the start button opens SplashActivity, so a RESULT_OK
        // from that screen also closes this one.
        if (resultCode == RESULT_OK && requestCode == 1010) {
            finish();
        }
    }

    /**
     * Both lists are cached in Utils, with null becoming an empty list, but only the splash list
     * is drawn here; the exit list is stored for ExitActivity, which reads Utils.exitAppList.
     */
    @Override
    public void OnAppListReceived(ArrayList<AppList> appLists, boolean isExit) {
        if (isExit) {
            if (appLists != null) {
                Utils.exitAppList = appLists;
            } else {
                Utils.exitAppList = new ArrayList<>();
            }
        } else {
            if (appLists != null) {
                Utils.splashAppList = appLists;
            } else {
                Utils.splashAppList = new ArrayList<>();
            }
            setRecyclerView(Utils.splashAppList);
        }
    }

    private void showMoreApps() {
        String strResponse = Utils.getPrefString(this, "splash_json");
        if (!TextUtils.isEmpty(strResponse)) {
            try {
                JSONObject json = new JSONObject(strResponse);
                // Each link replaces the shared Utils value only when it is present and non-empty;
                // Utils.privacyPolicy is what the privacy button later opens.
                if (json.optString("ac_link") != null && !TextUtils.isEmpty(json.optString("ac_link"))) {
                    Utils.accountLink = json.optString("ac_link");
                }
                if (json.optString("privacy_link") != null && !TextUtils.isEmpty(json.optString("privacy_link"))) {
                    Utils.privacyPolicy = json.optString("privacy_link");
                }
                // A missing "data" array throws JSONException, which is caught below and leaves
                // the list unchanged.
                JSONArray jArray = json.getJSONArray("data");
                if (jArray.length() != 0) {
                    ArrayList<AppList> parsed = objAppListJSONParser.SetAppListPropertiesFromJSONArray(jArray);
                    // An element without an expected key gives null, shown as an empty list.
                    Utils.splashAppList = parsed != null ? parsed : new ArrayList<>();
                    setRecyclerView(Utils.splashAppList);
                } else {
                    Utils.splashAppList = new ArrayList<>();
                    setRecyclerView(Utils.splashAppList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.llPrivacyPolicy) {
            Intent intent = new Intent(this, AadhaarWebActivity.class);
            // AadhaarWebActivity receives the privacy link under "webURL" and the title under "wTitle".
            intent.putExtra("webURL", Utils.privacyPolicy);
            intent.putExtra("wTitle", "Privacy Policy");
            startActivity(intent);
        } else if (view.getId() == R.id.llStart) {
            // The ad is asked to show after SplashActivity starts, and it appears only if it has
            // finished loading.
            startActivityForResult(new Intent(this, SplashActivity.class), 1010);
            showFBInterstitial();
        }
    }

    /**
     * The ad placement ID comes from the fb_interstitial string resource.
     */
    private void initFBInterstitial(Context context) {
        // Instantiate an InterstitialAd object.
        interstitialAd = new InterstitialAd(this, context.getResources().getString(R.string.fb_interstitial));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            // Loads the next ad as soon as one is closed, so a later tap on start can show it.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                loadFBInterstitial();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }

        });
    }

    private void loadFBInterstitial() {
        // The ad is null until initFBInterstitial runs, and onCreate calls that first.
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
    }

    public void showFBInterstitial() {
        // Showing is skipped when no ad has loaded yet, for example on a slow network or after a
        // load error.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }
}
