/*
 * Starts each screen with Robolectric's setup(), which runs it through onResume. Each test then
 * clicks the screen's views or calls its callbacks, and checks what ShadowActivity recorded: the
 * next started intent, any request code, the result code and intent, and permission requests. No
 * server is started, so nothing here waits on a fetch. The back-and-exit test traces
 * SplashActivity.onActivityResult; the other screens are checked only from outside.
 */
package dorsaza.dev.downloadaadhaarcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import dorsaza.dev.downloadaadhaarcard.activity.AadhaarWebActivity;
import dorsaza.dev.downloadaadhaarcard.activity.ExitActivity;
import dorsaza.dev.downloadaadhaarcard.activity.SkipActivity;
import dorsaza.dev.downloadaadhaarcard.activity.SplashActivity;
import dorsaza.dev.downloadaadhaarcard.parser.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The screens' own controls: start, privacy link, main-screen entries, exit flow, web screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static Intent web(String url, String title) {
        // Uses the same webURL and wTitle keys that SplashActivity.onClick puts.
        return new Intent().putExtra("webURL", url).putExtra("wTitle", title);
    }

    @Test
    public void startOpensMainScreenAndItsOkResultClosesStartScreen() {
        SkipActivity skip = Robolectric.buildActivity(SkipActivity.class).setup().get();
        skip.findViewById(R.id.llStart).performClick();
        ShadowActivity.IntentForResult started = shadowOf(skip).getNextStartedActivityForResult();
        assertEquals(SplashActivity.class.getName(), started.intent.getComponent().getClassName());
        // 1010 is the request code the start screen is expected to use for the main screen.
        assertEquals(1010, started.requestCode);

        // Feeds back RESULT_OK, as SplashActivity sends it after a yes on the exit screen; the
        // start screen is then expected to close.
        shadowOf(skip).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(skip.isFinishing());
    }

    @Test
    public void privacyLinkOpensWebScreen() {
        // Set before the screen starts, so its privacy entry has a link to hand on as webURL.
        Utils.privacyPolicy = "https://example.org/privacy";
        SkipActivity skip = Robolectric.buildActivity(SkipActivity.class).setup().get();
        skip.findViewById(R.id.llPrivacyPolicy).performClick();
        Intent started = shadowOf(skip).getNextStartedActivity();
        assertEquals(AadhaarWebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://example.org/privacy", started.getStringExtra("webURL"));
        assertEquals("Privacy Policy", started.getStringExtra("wTitle"));
    }

    @Test
    public void refusedPermissionIsAskedAgain() {
        SkipActivity skip = Robolectric.buildActivity(SkipActivity.class).setup().get();
        // Calls the callback directly with a refusal; the screen is expected to ask for the same
        // permission again, with the same code 1.
        skip.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        ShadowActivity.PermissionsRequest request = shadowOf(skip).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
    }

    @Test
    public void mainScreenEntryOpensAadhaarPage() {
        SplashActivity main = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // txtCheckStatus takes the else branch of onClick, so this checks the check-status URL and
        // title strings.
        main.findViewById(R.id.txtCheckStatus).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AadhaarWebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://myaadhaar.uidai.gov.in/CheckAadhaarStatus", started.getStringExtra("webURL"));
        assertEquals("Check Status", started.getStringExtra("wTitle"));
    }

    @Test
    public void backOnMainScreenAsksExitAndOnlyYesCloses() {
        SplashActivity main = Robolectric.buildActivity(SplashActivity.class).setup().get();
        main.onBackPressed();
        Intent exit = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());

        // With null data, the data != null check in onActivityResult fails and the screen stays
        // open; only the second result, with isExit true, passes all four checks.
        shadowOf(main).receiveResult(exit, Activity.RESULT_OK, null);
        assertFalse(main.isFinishing());
        shadowOf(main).receiveResult(exit, Activity.RESULT_OK, new Intent().putExtra("isExit", true));
        assertTrue(main.isFinishing());
        // RESULT_OK here is the value SplashActivity sets before finish, so that the start screen
        // also closes.
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
    }

    @Test
    public void exitScreenAnswers() {
        ExitActivity yes = Robolectric.buildActivity(ExitActivity.class).setup().get();
        // Back on the exit screen is expected to be swallowed rather than finish it.
        yes.onBackPressed();
        assertFalse(yes.isFinishing());
        yes.findViewById(R.id.txtYes).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(yes).getResultCode());
        assertTrue(shadowOf(yes).getResultIntent().getBooleanExtra("isExit", false));

        ExitActivity no = Robolectric.buildActivity(ExitActivity.class).setup().get();
        // Rate us is expected to open the store page for APP_ID. No then finishes with RESULT_OK
        // and no intent, which SplashActivity treats as staying open.
        no.findViewById(R.id.llRateUs).performClick();
        Intent store = shadowOf(no).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=dorsaza.dev.downloadaadhaarcard", store.getDataString());
        no.findViewById(R.id.txtNo).performClick();
        assertTrue(no.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(no).getResultCode());
        assertNull(shadowOf(no).getResultIntent());
    }

    @Test
    public void webScreenTitleAndBackIcon() {
        AadhaarWebActivity page = Robolectric.buildActivity(AadhaarWebActivity.class,
                web("https://example.org/a", "Download Aadhaar")).setup().get();
        assertEquals("Download Aadhaar", ((TextView) page.findViewById(R.id.webTitle)).getText().toString());
        page.findViewById(R.id.icBack).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        AadhaarWebActivity untitled = Robolectric.buildActivity(AadhaarWebActivity.class,
                web("https://example.org/a", "")).setup().get();
        // An empty wTitle is expected to fall back to the check-status title.
        assertEquals("Check Status", ((TextView) untitled.findViewById(R.id.webTitle)).getText().toString());
    }

    @Test
    public void webScreenRefreshAndHistory() {
        AadhaarWebActivity page = Robolectric.buildActivity(AadhaarWebActivity.class,
                web("https://example.org/a", "T")).setup().get();
        WebView webView = page.findViewById(R.id.webView);
        assertEquals("https://example.org/a", shadowOf(webView).getLastLoadedUrl());
        // After another page is loaded, refresh is expected to load the first webURL again, not
        // the page now shown.
        webView.loadUrl("https://example.org/b");
        page.findViewById(R.id.icRefresh).performClick();
        assertEquals("https://example.org/a", shadowOf(webView).getLastLoadedUrl());

        // With history available, the back key is expected to be consumed and to step back once in
        // the WebView instead of closing the screen.
        shadowOf(webView).setCanGoBack(true);
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }
}
