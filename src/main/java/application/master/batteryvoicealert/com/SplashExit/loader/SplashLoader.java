/*
 * Fetches a JSON list of app links with Volley and hands the parsed list to the calling Context,
 * which must implement AppsCallback. loadApps builds the URL and queues a GET. The response
 * listener caches the raw JSON, sets two static AppConfig links and runs parseApps on the "data"
 * array. Failures reach the callback as a null list.
 */
package application.master.batteryvoicealert.com.SplashExit.loader;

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

import application.master.batteryvoicealert.com.SplashExit.utils.AppConfig;
import application.master.batteryvoicealert.com.SplashExit.model.AppLink;

public class SplashLoader {
    /**
     * Set from the Context cast on each callback path; the cast throws ClassCastException if that
     * Context is not an AppsCallback.
     */
    AppsCallback listener;
    // One queue for the whole process, so that each load does not start new dispatcher threads.
    private static RequestQueue queue;

    public interface AppsCallback {
        /**
         * Gets the parsed list, or null on failure; isExit repeats the loadApps flag so one
         * receiver can tell both loads apart.
         */
        public void onAppsLoaded(ArrayList<AppLink> apps, boolean isExit);
    }

    /**
     * Copies application_name, application_link and icon_link from each array object, in order.
     * One element missing a key makes it return null rather than a partial list, and an empty
     * array gives an empty list.
     */
    public ArrayList<AppLink> parseApps(JSONArray array) {
        ArrayList<AppLink> list = new ArrayList<>();
        try {
            for (int i=0; i<array.length(); i++) {
                AppLink link = new AppLink();
                link.setName(array.getJSONObject(i).getString("application_name"));
                link.setLink(array.getJSONObject(i).getString("application_link"));
                link.setIconLink(array.getJSONObject(i).getString("icon_link"));
                list.add(link);
            }
        } catch (Exception e) {
            return null;
        }
        return list;
    }

    public void loadApps(final Context context, final String path, final boolean isExit) {
        try {
            // Built lazily from the application context, so the static queue does not keep the
            // first caller's Activity alive.
            if (queue == null) queue = Volley.newRequestQueue(context.getApplicationContext());
            // Built as baseUrl, then the path, then "/", then appsPath. For path "/p/" that is
            // baseUrl + "/p//" + appsPath.
            final String url = AppConfig.baseUrl + path + "/" + AppConfig.appsPath;
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    url, new JSONObject(),
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.e("reponse v splash", response.toString());
                                if (response == null) {
                                    listener = (AppsCallback) context;
                                    listener.onAppsLoaded(null, isExit);
                                    return;
                                }

                                // Cached under exit_json or splash_json before any field is read,
                                // so a reply that then fails on a missing key is still saved.
                                if (isExit)
                                    AppConfig.saveString(context, "exit_json", response.toString());
                                else
                                    AppConfig.saveString(context, "splash_json", response.toString());

                                // A missing privacy_link or ac_link throws into the catch, which
                                // reports null; a link set before the throw stays changed.
                                AppConfig.privacyLink = response.getString("privacy_link");
                                AppConfig.accountLink = response.getString("ac_link");

                                JSONArray array = response.getJSONArray("data");
                                if (array != null) {
                                    listener = (AppsCallback) context;
                                    listener.onAppsLoaded(parseApps(array), isExit);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                listener = (AppsCallback) context;
                                listener.onAppsLoaded(null, isExit);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error", "Error: " + error.getMessage());
                    listener = (AppsCallback) context;
                    listener.onAppsLoaded(null, isExit);
                }
            });
            // Volley runs both listeners on the main thread once the request finishes.
            queue.add(jsonObjReq);
        } catch (Exception e) {
            // Reached if the request cannot be built or queued; the callback then runs before
            // loadApps returns, not later from Volley.
            e.printStackTrace();
            listener = (AppsCallback) context;
            listener.onAppsLoaded(null, isExit);
        }
    }
}
