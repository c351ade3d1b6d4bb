/*
 * Posts one token as the raw UTF-8 request body to strURL + "token/" + APP_ID, on an AsyncTask
 * worker thread. Callers learn nothing back: the response code only goes to the log, and
 * doInBackground always returns null.
 */
package dorsaza.dev.downloadaadhaarcard.token;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import dorsaza.dev.downloadaadhaarcard.parser.Utils;

/**
 * Sends the install token to the server once, in the background. A failure is only logged.
 */
public class SendAppToken extends AsyncTask<String, Void, Void> {
    Context context;

    public SendAppToken(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... tokens) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(Utils.strURL + "token/" + Utils.APP_ID).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            // Only tokens[0] is sent; running the task with no argument throws here, and the catch
            // below handles it.
            out.write(tokens[0].getBytes("UTF-8"));
            out.close();
            // Reading the response code completes the request; any status, not only 200, passes
            // without error.
            Log.i("token", "response: " + connection.getResponseCode());
            connection.disconnect();
        } catch (Exception e) {
            Log.e("Error", "Error: " + e.getMessage());
        }
        return null;
    }
}
