/*
 * Fetches a JSON app list over HTTP and hands the parsed result back to the calling activity.
 * SelectAllApps builds the URL, queues a GET request on a shared Volley queue, and in the response
 * callback passes the raw JSON to Utils.setPrefString, sets two Utils link fields, then converts
 * the "data" array through SetAppListPropertiesFromJSONArray. Every path, success or failure, ends
 * by casting the context to AppListListener and calling OnAppListReceived with the isExit flag it
 * was given, passing null on any failure.
 */
package dorsaza.dev.downloadaadhaarcard.parser;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppListJSONParser {
    /**
     * Reassigned from the context in each callback path before use.
     */
    AppListListener objAppListListener;
    // One queue for every request, so its dispatcher threads are started once.
    private static RequestQueue queue;

    public interface AppListListener {
        public void OnAppListReceived(ArrayList<AppList> appLists, boolean isExit);
    }

    /**
     * Reads three string keys from each array element into an AppList, keeping array order.
     */
    public ArrayList<AppList> SetAppListPropertiesFromJSONArray(JSONArray response) {
        ArrayList<AppList> lstAppLists = new ArrayList<>();
        try {
            for (int i = 0; i < response.length(); i++) {
                AppList objAppList = new AppList();
                objAppList.setAppName(response.getJSONObject(i).getString("application_name"));
                objAppList.setAppUrl(response.getJSONObject(i).getString("application_link"));
                objAppList.setAppImage(response.getJSONObject(i).getString("icon_link"));
                lstAppLists.add(objAppList);
            }
        } catch (Exception e) {
            // One bad element discards the whole list, so with three elements where the second
            // lacks "icon_link", the caller gets null rather than a partial list.
            lstAppLists = null;
        }
        return lstAppLists;
    }

    public void SelectAllApps(final Context context, String methodName, final boolean isExit) {
        try {
            // Built lazily from the application context, since a static field outlives any single
            // activity.
            if (queue == null) {
                queue = Volley.newRequestQueue(context.getApplicationContext());
            }
            // With methodName "apps", this is Utils.strURL + "apps/" + Utils.APP_ID.
            String URL = Utils.strURL + methodName + "/" + Utils.APP_ID;

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    URL, new JSONObject(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.e("reponse v splash", response.toString());
                                if (response != null) {
                                    // isExit picks the key under which the raw response is passed
                                    // on, "exit_json" or "splash_json".
                                    if (isExit) {
                                        Utils.setPrefString(context, "exit_json", response.toString());
                                    } else {
                                        Utils.setPrefString(context, "splash_json", response.toString());
                                    }
                                    // getString throws if either key is absent, which lands in the
                                    // catch below and reports null.
                                    Utils.privacyPolicy = response.getString("privacy_link");
                                    Utils.accountLink = response.getString("ac_link");
                                    JSONArray jArray = response.getJSONArray("data");
                                    if (jArray != null) {
                                        // The context must implement AppListListener, or this cast
                                        // throws.
                                        objAppListListener = (AppListListener) context;
                                        objAppListListener.OnAppListReceived(SetAppListPropertiesFromJSONArray(jArray), isExit);
                                    }
                                } else {
                                    objAppListListener = (AppListListener) context;
                                    objAppListListener.OnAppListReceived(null, isExit);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                objAppListListener = (AppListListener) context;
                                objAppListListener.OnAppListReceived(null, isExit);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // Network and HTTP errors also report a null list.
                    Log.e("Error", "Error: " + error.getMessage());
                    objAppListListener = (AppListListener) context;
                    objAppListListener.OnAppListReceived(null, isExit);
                }
            });
            queue.add(jsonObjReq);
        } catch (Exception e) {
            // Failures while building or queueing the request report null as well.
            e.printStackTrace();
            objAppListListener = (AppListListener) context;
            objAppListListener.OnAppListReceived(null, isExit);
        }
    }
}
