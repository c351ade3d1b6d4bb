/*
 * Runs the screens under Robolectric against an AppServer started fresh for each test on a free
 * port, with its data in a temporary folder. Before every test, startServer points the static
 * Utils.strURL at that port and empties both static lists, so no list held by an earlier test can
 * stop a fetch. Fetches finish on other threads, so the tests poll with waitFor. apps builds
 * answers in the JSON shape the screens read, and serve writes one where the server looks for it.
 */
package dorsaza.dev.downloadaadhaarcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import dorsaza.dev.downloadaadhaarcard.activity.ExitActivity;
import dorsaza.dev.downloadaadhaarcard.activity.SkipActivity;
import dorsaza.dev.downloadaadhaarcard.activity.SplashActivity;
import dorsaza.dev.downloadaadhaarcard.parser.Utils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** The app lists and the install token, against the server stand-in in stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class AppListServerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private Path appDir;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; the real one is read back from getAddress two
        // lines down.
        server = AppServer.start(0, folder.getRoot().toPath());
        // The per-app folder must exist first, since Files.write in serve does not create missing
        // parent folders.
        appDir = Files.createDirectories(folder.getRoot().toPath().resolve(Utils.APP_ID));
        Utils.strURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Utils.splashAppList = new ArrayList<>();
        Utils.exitAppList = new ArrayList<>();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void serve(String list, String json) throws Exception {
        // serve("exit", json) writes exit.json, which AppServer returns for GET /exit/ followed by
        // APP_ID.
        Files.write(appDir.resolve(list + ".json"), json.getBytes(StandardCharsets.UTF_8));
    }

    private String apps(String... names) {
        StringBuilder data = new StringBuilder();
        for (String name : names) {
            // The comma goes before every entry but the first. apps("Notes", "Torch") gives two
            // objects, whose application_name values are Notes and Torch and whose links end in
            // id=Notes and id=Torch.
            data.append(data.length() == 0 ? "" : ",").append("{\"application_name\":\"").append(name)
                    .append("\",\"application_link\":\"market://details?id=").append(name)
                    .append("\",\"icon_link\":\"").append(Utils.strURL).append("icon.png\"}");
        }
        // privacy_link and ac_link sit beside the data array; the offline test reads privacy_link
        // back through Utils.privacyPolicy.
        return "{\"privacy_link\":\"https://example.org/privacy\",\"ac_link\":\"market://a\",\"data\":[" + data + "]}";
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 50 ms, about five seconds; the final assert turns a timeout into a
        // failure instead of a hang.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static <T extends Activity> T startedWithBroadcast(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // setup() runs through onResume, so a receiver registered there, as SplashActivity's is,
        // gets this broadcast just as it would a real network change.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return activity;
    }

    private static void setConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Utils.CheckNet reads isConnected() on the active network, so the DISCONNECTED state
        // makes CheckNet return false.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private static List<String> cardNames(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.rvAppList);
        // A RecyclerView creates its child views only once it has been measured and laid out;
        // without a size here, getChildCount stays 0 and the returned list is empty.
        grid.measure(0, 0);
        grid.layout(0, 0, 900, 1600);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.txtName)).getText().toString());
        }
        return names;
    }

    @Test
    public void startScreenOnlineShowsSplashGridAndFetchesExitList() throws Exception {
        serve("splash", apps("Notes", "Torch"));
        serve("exit", apps("Weather"));
        SkipActivity skip = startedWithBroadcast(SkipActivity.class);
        waitFor(() -> Utils.splashAppList.size() == 2 && Utils.exitAppList.size() == 1);
        assertEquals(List.of("Notes", "Torch"), cardNames(skip));
        assertEquals("Weather", Utils.exitAppList.get(0).getAppName());
        assertTrue(Utils.getPrefString(skip, "splash_json").contains("\"Torch\""));
    }

    @Test
    public void mainScreenFetchesExitListAndExitScreenShowsIt() throws Exception {
        serve("exit", apps("Weather", "Compass"));
        startedWithBroadcast(SplashActivity.class);
        waitFor(() -> Utils.exitAppList.size() == 2);
        ExitActivity exit = startedWithBroadcast(ExitActivity.class);
        // ExitActivity is expected to store its own answer under exit_json. Waiting on that makes
        // sure its list has arrived before the grid is read.
        waitFor(() -> !Utils.getPrefString(exit, "exit_json").isEmpty());
        assertEquals(List.of("Weather", "Compass"), cardNames(exit));
    }

    @Test
    public void offlineScreensShowStoredAnswers() {
        // With no network, the screens are expected to build their grids from the JSON stored
        // under splash_json and exit_json.
        setConnected(false);
        Context app = RuntimeEnvironment.getApplication();
        Utils.setPrefString(app, "splash_json", apps("Notes"));
        Utils.setPrefString(app, "exit_json", apps("Weather", "Compass"));
        assertEquals(List.of("Notes"), cardNames(startedWithBroadcast(SkipActivity.class)));
        assertEquals(List.of("Weather", "Compass"), cardNames(startedWithBroadcast(ExitActivity.class)));
        assertEquals("https://example.org/privacy", Utils.privacyPolicy);

        // Renaming icon_link to icon leaves the only entry without a key the screens read, and
        // both grids are expected to be empty.
        String missingKey = apps("Notes").replace("\"icon_link\"", "\"icon\"");
        Utils.setPrefString(app, "splash_json", missingKey);
        Utils.setPrefString(app, "exit_json", missingKey);
        assertEquals(List.of(), cardNames(startedWithBroadcast(SkipActivity.class)));
        assertEquals(List.of(), cardNames(startedWithBroadcast(ExitActivity.class)));
    }

    @Test
    public void cardTapOpensItsLinkOrToastsWithoutStore() throws Exception {
        serve("splash", apps("Notes", "Torch"));
        SkipActivity skip = startedWithBroadcast(SkipActivity.class);
        waitFor(() -> Utils.splashAppList.size() == 2);
        assertEquals(List.of("Notes", "Torch"), cardNames(skip));
        RecyclerView grid = skip.findViewById(R.id.rvAppList);
        grid.getChildAt(1).findViewById(R.id.card_view).performClick();
        Intent opened = shadowOf(skip).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=Torch", opened.getDataString());

        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for an intent
        // that no installed activity can handle, so this tap is expected to end in a toast
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        grid.getChildAt(0).findViewById(R.id.card_view).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badAnswersEndInEmptyGrid() throws Exception {
        // Three bad answers: an entry without icon_link; no file at all, so the server answers
        // 404; and a top level without privacy_link.
        String[] answers = {
                apps("Notes").replace("\"icon_link\"", "\"icon\""),
                null,
                apps("Notes").replace("\"privacy_link\"", "\"privacy\""),
        };
        for (String answer : answers) {
            Files.deleteIfExists(appDir.resolve("splash.json"));
            if (answer != null) {
                serve("splash", answer);
            }
            SkipActivity skip = startedWithBroadcast(SkipActivity.class);
            RecyclerView grid = skip.findViewById(R.id.rvAppList);
            // Waits for an adapter rather than a list size, since a bad answer is expected to set
            // an adapter with no items.
            waitFor(() -> grid.getAdapter() != null);
            assertEquals(0, grid.getAdapter().getItemCount());
        }
    }

    @Test
    public void tokenIsSentOnceAndOnlyOnline() throws Exception {
        Path tokens = appDir.resolve("tokens.txt");
        setConnected(false);
        SkipActivity offline = Robolectric.buildActivity(SkipActivity.class).setup().get();
        // Offline, the gm preference is expected to read 0; online it should turn to 1 once the
        // token file appears.
        assertEquals("0", Utils.getPrefString(offline, "gm"));

        setConnected(true);
        Robolectric.buildActivity(SkipActivity.class).setup();
        waitFor(() -> Files.exists(tokens));
        assertEquals("1", Utils.getPrefString(offline, "gm"));

        Robolectric.buildActivity(SkipActivity.class).setup();
        // Sleeps instead of using waitFor because the check is that nothing more arrives; a second
        // post would add a second line to tokens.txt.
        Thread.sleep(300);
        assertEquals(List.of("Download Aadhaar Card"), Files.readAllLines(tokens));
    }
}
