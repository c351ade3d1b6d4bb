/*
 * Routes the main screen's two entries and its back key to other screens, and keeps the shared
 * static Utils.exitAppList filled. A NetworkChangeReceiver built with this activity is registered
 * on every resume and unregistered on every pause. setNetworkdetail fetches only while online and
 * while that list is empty. OnAppListReceived then swaps in the answer, which other screens read.
 */
package dorsaza.dev.downloadaadhaarcard.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.util.ArrayList;

import dorsaza.dev.downloadaadhaarcard.R;
import dorsaza.dev.downloadaadhaarcard.parser.AppList;
import dorsaza.dev.downloadaadhaarcard.parser.AppListJSONParser;
import dorsaza.dev.downloadaadhaarcard.parser.NetworkChangeReceiver;
import dorsaza.dev.downloadaadhaarcard.parser.Utils;

/**
 * Main screen. Each entry opens an Aadhaar page in AadhaarWebActivity; back asks on the exit
 * screen, whose list is fetched here while Utils holds none.
 */
public class SplashActivity extends AppCompatActivity implements AppListJSONParser.AppListListener, View.OnClickListener {

    /**
     * Set on the ExitActivity request so that onActivityResult can tell its answer apart from any
     * other result.
     */
    private static final int EXIT_REQUEST_CODE = 1011;
    private AppListJSONParser objAppListJSONParser;
    private NetworkChangeReceiver mNetworkBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        objAppListJSONParser = new AppListJSONParser();
        findViewById(R.id.txtDownloadAadhaar).setOnClickListener(this);
        findViewById(R.id.txtCheckStatus).setOnClickListener(this);
    }

    public void setNetworkdetail() {
        // A null answer is stored as an empty list, so every call made while online fetches again
        // until a non-empty list is held.
        if (Utils.CheckNet(this) && !(Utils.exitAppList.size() > 0)) {
            objAppListJSONParser.SelectAllApps(this, Utils.strURLExitHalf, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh receiver on each resume pairs every register with the unregister in onPause;
        // unregistering a receiver that was never registered would throw.
        mNetworkBroadcastReceiver = new NetworkChangeReceiver(this);
        registerReceiver(mNetworkBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mNetworkBroadcastReceiver);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes this screen by itself; only a yes on the exit
        // screen does.
        startActivityForResult(new Intent(this, ExitActivity.class), EXIT_REQUEST_CODE);
    }

    /**
     * Yes on the exit screen adds "isExit" true: this screen then closes with RESULT_OK, and
     * SkipActivity closes too. No leaves it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK alone is not enough: a null intent, or one without isExit, keeps the screen
        // open.
        if (requestCode == EXIT_REQUEST_CODE && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra("isExit", false)) {
            // The result is set before finish because it is handed back to the caller when the
            // activity finishes.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void OnAppListReceived(ArrayList<AppList> appLists, boolean isExit) {
        if (isExit) {
            if (appLists != null) {
                Utils.exitAppList = appLists;
            } else {
                Utils.exitAppList = new ArrayList<>();
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this, AadhaarWebActivity.class);
        if (view.getId() == R.id.txtDownloadAadhaar) {
            intent.putExtra("webURL", getString(R.string.download_aadhaar_url));
            intent.putExtra("wTitle", getString(R.string.download_aadhaar));
        } else {
            intent.putExtra("webURL", getString(R.string.check_status_url));
            intent.putExtra("wTitle", getString(R.string.check_status));
        }
        startActivity(intent);
    }
}
