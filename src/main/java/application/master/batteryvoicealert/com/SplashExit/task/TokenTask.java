/*
 * Sends a form POST to AppConfig.tokenUrl on a background thread, with the app id and the app_name
 * string resource as device_token, and stores a true token flag when the JSON reply's status is
 * true. doInBackground hands off to requestToken, and onPostExecute to postResult, which does only
 * what AsyncTask's default does. The passed params are not read, and any failure leaves the flag
 * as it was.
 */
package application.master.batteryvoicealert.com.SplashExit.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import application.master.batteryvoicealert.com.R;
import application.master.batteryvoicealert.com.SplashExit.utils.AppConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Posts the app id and device token to the server and saves the token flag on success.
 */
public class TokenTask extends AsyncTask<String, Void, Void> {

    Context context;
    int statusCode;
    InputStream inputStream;
    JSONObject json;

    public TokenTask(Context context) {
        this.context = context;
    }
    
    protected Void requestToken(String... params) {

        Log.i("Token", "Token request started");
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(AppConfig.tokenUrl);

        HttpResponse httpResponse = null;

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("app_id", AppConfig.appId));
            nameValuePairs.add(new BasicNameValuePair("device_token", context.getResources().getString(R.string.app_name)));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            httpResponse = httpClient.execute(httpPost);
            // The status code is stored but the body is parsed whatever its value.
            statusCode = httpResponse.getStatusLine().getStatusCode();

        } catch (Exception ex) {
            Log.e("Fail bg1", ex.toString());
            // Shuts down here because the finally below covers only the second try.
            httpClient.getConnectionManager().shutdown();
            return null;
        }
        try {
            inputStream = httpResponse.getEntity().getContent();

            // Decoded as ISO-8859-1 with an 8-character buffer; readLine drops line breaks, so a
            // multi-line reply is joined into one string before parsing.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                System.out.println(sb);

            }
            inputStream.close();
            json = new JSONObject(sb.toString());
            Log.e("token: ", " "+json );

            // getBoolean throws if status is missing or not a boolean, and the empty catch
            // swallows that, leaving the flag unset.
            if (json != null && json.getBoolean("status")) {
                AppConfig.saveBoolean(context, "token", true);
            }

        } catch (Exception e) {

        } finally {
            // Closes the connection, and with it a stream left open by an error.
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * Passes straight to the default onPostExecute, which does nothing for this task.
     */
    protected void postResult(Void result) {
        super.onPostExecute(result);
    }

    @Override
    protected Void doInBackground(String... params) {
        return requestToken(params);
    }

    protected void onPostExecute(Void result) {
        postResult(result);
    }

}
