/*
 * Wraps one Context for small UI and system chores: centered short toasts, starting activities,
 * resolving drawable ids by name, turning a content Uri into a file path, and checking whether a
 * service class is running. Each call goes through the Context given to the constructor.
 */
package application.master.batteryvoicealert.com.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.Toast;

import application.master.batteryvoicealert.com.R;

public class AppHelper {
	private Context context;

	private boolean ready = true;
	private String appName;
	private boolean toastEnabled = true;
	
	public AppHelper(Context context) {
		this.context = context;
		appName = getAppName();
	}
	
	public String getAppName() {
		return context.getResources().getString(R.string.app_name);
	}
	
	/**
	 * Queries the resolver and reads the first row's MediaStore DATA column; with no cursor it
	 * falls back to the Uri's own path. An empty cursor or an absent column makes the read throw
	 * into the catch, so res is never set.
	 */
	public String getPathFromUri(Uri contentUri) {
	    String res = null;
	    Cursor cursor = null;
    	try {
		    cursor = context.getContentResolver().query(contentUri, null, null, null, null);
		    if(cursor == null) {
		        res = contentUri.getPath();
		    } else { 
			    cursor.moveToFirst(); 
			    int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			    res = cursor.getString(column_index);
		    }
	    } catch (Exception e) {
	    	showToast(e.getMessage().toString());
	    } finally {
	    	if (cursor != null)
	    		cursor.close();
	    }
	    return res;
	}
	
	public void showToast(int what) {  
		if (toastEnabled) {
			// The int is shown as its decimal text, not looked up as a string resource:
			// showToast(5) shows "5".
			Toast toast = Toast.makeText(context, ""+what, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	public void startActivity(Class<?> newClass) {
		context.startActivity(new Intent(context, newClass));
	}
	
	public void showToast(String what) {
		if (toastEnabled) {
			Toast toast = Toast.makeText(context, what, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	public int getDrawableId(String key) {
		// Returns 0 when no drawable has that name.
		return context.getResources().getIdentifier(key, "drawable", context.getPackageName());
	}
	
	public void startActivityClearTop(Class<?> newClass) {
		Intent intent = new Intent(context, newClass);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	
	public String getFileName(String path) {
		// Text after the last slash: "a/b/c.mp3" gives "c.mp3". With no slash, lastIndexOf is -1,
		// so the whole string is returned.
		return path.substring(path.lastIndexOf("/") + 1);
	}
	
	public boolean isServiceRunning(Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
}
