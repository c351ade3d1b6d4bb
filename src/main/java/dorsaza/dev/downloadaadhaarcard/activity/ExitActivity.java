/*
 * Exit confirmation screen: shows a three-column grid of promoted apps and buttons to leave, stay,
 * or rate this app on the Play Store. When Utils.CheckNet reports a connection, the app list comes
 * from the network through AppListJSONParser; otherwise it comes from the "exit_json" string saved
 * in preferences. Either way it is cached in the shared Utils.exitAppList. Both paths end in
 * setRecyclerView, which builds the adapter once and later only resets its contents. A
 * connectivity receiver is registered in onResume and removed in onPause, so it is active only
 * while the screen is in front.
 */
package dorsaza.dev.downloadaadhaarcard.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import dorsaza.dev.downloadaadhaarcard.Adapter.AppListAdapter;
import dorsaza.dev.downloadaadhaarcard.R;
import dorsaza.dev.downloadaadhaarcard.parser.AppList;
import dorsaza.dev.downloadaadhaarcard.parser.AppListJSONParser;
import dorsaza.dev.downloadaadhaarcard.parser.NetworkChangeReceiver;
import dorsaza.dev.downloadaadhaarcard.parser.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends AppCompatActivity implements AppListJSONParser.AppListListener, View.OnClickListener {

    private AppListJSONParser objAppListJSONParser;
    private AppListAdapter objAppListAdapter;
    private NetworkChangeReceiver mNetworkBroadcastReceiver;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView rvApplist;
    private TextView txtYes, txtNo;
    private LinearLayout llRateUs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        objAppListJSONParser = new AppListJSONParser();
        bindView();
        // 3 columns, vertical, not reversed. This must exist before setRecyclerView first attaches
        // the adapter.
        gridLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
    }

    private void bindView() {
        rvApplist = findViewById(R.id.rvAppList);
        txtYes = findViewById(R.id.txtYes);
        txtYes.setOnClickListener(this);
        txtNo = findViewById(R.id.txtNo);
        txtNo.setOnClickListener(this);
        llRateUs = findViewById(R.id.llRateUs);
        llRateUs.setOnClickListener(this);


        final FrameLayout fl_adplaceholder = findViewById(R.id.shimmer_view_container);

    }

    /**
     * The first call attaches the adapter and the grid; later calls reuse the adapter, so the
     * RecyclerView keeps its layout manager. For example, with 7 apps the grid has three rows and
     * the last row holds one app.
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
     * With a connection, any cached Utils.exitAppList is shown at once while a fresh list is
     * requested; without one, the saved preference copy is shown.
     */
    public void setNetworkdetail() {
        if (Utils.CheckNet(this)) {
            requestAppList(true);
            if (Utils.exitAppList.size() > 0) {
                setRecyclerView(Utils.exitAppList);
            } else {
                requestAppList(true);
            }

        } else {
            showMoreApps();
        }
    }

    /**
     * The flag picks the exit or the splash URL and is passed on to the parser, with this activity
     * as the listener.
     */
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
        registerReceiver(mNetworkBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; each resume creates a new receiver, so the
        // current one must be removed here.
        unregisterReceiver(mNetworkBroadcastReceiver);
    }

    /**
     * Left empty, so the back key does nothing; the screen closes only through the Yes or No
     * buttons.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void OnAppListReceived(ArrayList<AppList> appLists, boolean isExit) {
        // Only exit lists are used here; a null list becomes an empty one, so the grid is cleared
        // rather than left showing old entries.
        if (isExit) {
            if (appLists != null) {
                Utils.exitAppList = appLists;
            } else {
                Utils.exitAppList = new ArrayList<>();
            }
            setRecyclerView(Utils.exitAppList);
        }
    }

    private void showMoreApps() {
        String strResponse = Utils.getPrefString(this, "exit_json");
        if (!TextUtils.isEmpty(strResponse)) {
            try {
                JSONObject json = new JSONObject(strResponse);
                // Each link replaces the shared value only when it is present and non-empty, so an
                // earlier value survives a cached response that lacks it.
                if (json.optString("ac_link") != null && !TextUtils.isEmpty(json.optString("ac_link"))) {
                    Utils.accountLink = json.optString("ac_link");
                }
                if (json.optString("privacy_link") != null && !TextUtils.isEmpty(json.optString("privacy_link"))) {
                    Utils.privacyPolicy = json.optString("privacy_link");
                }
                // A missing "data" array throws JSONException, which is caught below and leaves
                // the list and grid unchanged.
                JSONArray jArray = json.getJSONArray("data");
                if (jArray.length() != 0) {
                    ArrayList<AppList> parsed = objAppListJSONParser.SetAppListPropertiesFromJSONArray(jArray);
                    // An element without an expected key gives null, shown as an empty list.
                    Utils.exitAppList = parsed != null ? parsed : new ArrayList<>();
                    setRecyclerView(Utils.exitAppList);
                } else {
                    Utils.exitAppList = new ArrayList<>();
                    setRecyclerView(Utils.exitAppList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.txtYes) {
            Intent i = new Intent();
            // The caller receives isExit true only for Yes; No returns RESULT_OK with no data.
            i.putExtra("isExit", true);
            setResult(RESULT_OK, i);
            finish();
        } else if (view.getId() == R.id.txtNo) {
            setResult(RESULT_OK);
            finish();
        } else if (view.getId() == R.id.llRateUs) {
            gotoStore();
        }
    }

    public void gotoStore() {
        // The market: scheme opens this app's own Play Store page, found by its package name.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }
}
