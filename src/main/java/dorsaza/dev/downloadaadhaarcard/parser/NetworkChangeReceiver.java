/*
 * Forwards each broadcast it gets to setNetworkdetail on the activity it was constructed with,
 * when that activity is a SplashActivity, ExitActivity or SkipActivity. The intent's contents are
 * never read.
 */
package dorsaza.dev.downloadaadhaarcard.parser;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import dorsaza.dev.downloadaadhaarcard.activity.ExitActivity;
import dorsaza.dev.downloadaadhaarcard.activity.SkipActivity;
import dorsaza.dev.downloadaadhaarcard.activity.SplashActivity;

public class NetworkChangeReceiver extends WakefulBroadcastReceiver {
    Context context;

    public NetworkChangeReceiver(Context context) {
        this.context = context;
    }

    /**
     * With this constructor the stored context stays null, so onReceive matches no branch and does
     * nothing.
     */
    public NetworkChangeReceiver() {

    }

    /**
     * Dispatches on the stored context, not the context parameter.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (this.context instanceof SplashActivity) {
            SplashActivity activity = (SplashActivity) this.context;
            activity.setNetworkdetail();
        } else if (this.context instanceof ExitActivity) {
            ExitActivity activity = (ExitActivity) this.context;
            activity.setNetworkdetail();
        } else if (this.context instanceof SkipActivity) {
            SkipActivity activity = (SkipActivity) this.context;
            activity.setNetworkdetail();
        }
    }
}
