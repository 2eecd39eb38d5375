/*
 * Binds a list of AppLink entries to RecyclerView rows. Each row shows its name at once and
 * fetches its icon over the network through one Volley queue shared by every adapter instance. A
 * tap opens the entry's link in whichever app handles ACTION_VIEW.
 */
package application.master.batteryvoicealert.com.SplashExit.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import application.master.batteryvoicealert.com.R;
import application.master.batteryvoicealert.com.SplashExit.Views.CircleImageView;
import application.master.batteryvoicealert.com.SplashExit.model.AppLink;

/**
 * Shows app links with their name and icon (loaded with Volley); a tap opens the app's link.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.Holder> {
    /**
     * Static, so all adapters share one queue. It is built once, from the application context, so
     * it does not hold on to any activity.
     */
    private static RequestQueue queue;
    private final Context context;
    private final ArrayList<AppLink> apps;

    public AppListAdapter(Context context, ArrayList<AppLink> apps) {
        this.context = context;
        this.apps = apps;
        if (queue == null) queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CircleImageView icon;
        final TextView name;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.app_icon);
            name = view.findViewById(R.id.app_name);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_app_link, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final AppLink app = apps.get(position);
        holder.name.setText(app.getName());
        // Clears the icon first, because a recycled holder would otherwise show the previous row's
        // bitmap until the new one arrives.
        holder.icon.setImageDrawable(null);
        // A max width and height of 0 ask Volley not to scale the bitmap down. The error listener
        // is null, so a failed load leaves the icon empty.
        queue.add(new ImageRequest(app.getIconLink(), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                holder.icon.setImageBitmap(bitmap);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, null));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no app can open the link, the tap does nothing instead of crashing.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getLink())));
                } catch (ActivityNotFoundException ignored) {
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never called on it.
        return apps == null ? 0 : apps.size();
    }
}
