/*
 * Runs the launcher screen once and prints what it shows. A connectivity broadcast starts the
 * fetch, and the main looper is idled until the grid has children or about five seconds pass. Each
 * card name is then printed beside its link, followed by the privacy link and the exit list size.
 * Nothing is asserted, so a failed fetch just prints the header with no cards.
 */
package dorsaza.dev.downloadaadhaarcard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import dorsaza.dev.downloadaadhaarcard.activity.SkipActivity;
import dorsaza.dev.downloadaadhaarcard.parser.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app's launcher screen in its host, Robolectric, against the server at Utils.strURL
 * (the stand-in on port 8080), and prints the grid it shows. Not one of the tests: run it with
 * mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        SkipActivity skip = Robolectric.buildActivity(SkipActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        skip.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        RecyclerView grid = skip.findViewById(R.id.rvAppList);
        for (int i = 0; i < 100 && grid.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("Start screen of " + skip.getString(R.string.app_name) + " from " + Utils.strURL);
        // Card i is paired with splashAppList item i, so the printout assumes the grid keeps the
        // list's order.
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("  card: " + ((TextView) grid.getChildAt(i).findViewById(R.id.txtName)).getText()
                    + " -> " + Utils.splashAppList.get(i).getAppUrl());
        }
        System.out.println("Privacy Policy link: " + Utils.privacyPolicy + "; exit list: "
                + Utils.exitAppList.size() + " apps");
    }
}
