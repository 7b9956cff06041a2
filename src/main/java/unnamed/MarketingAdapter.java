/*
 * RecyclerView adapter that puts each AdvertiseApp's name and logo into an item_marketing_app row.
 * A tap fires an ACTION_VIEW intent for the app's target URL from the given activity. The app list
 * is kept by reference, not copied, so the caller must notify the adapter after changing it.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.funnymemecreator.R;

import java.util.ArrayList;

/**
 * The more-apps list: each app's icon and name; a tap opens the app's store page.
 */
public class MarketingAdapter extends RecyclerView.Adapter<MarketingAdapter.AppViewHolder> {
    private final Activity activity;
    private final ImageLoader imageLoader;
    /**
     * Shared with the caller, so getItemCount always reads the list's current size.
     */
    private final ArrayList<AdvertiseApp> apps;

    public MarketingAdapter(Activity activity, ImageLoader imageLoader, ArrayList<AdvertiseApp> apps) {
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.apps = apps;
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the row the parent's layout params
        // and leaves adding the row to RecyclerView.
        return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_marketing_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        final AdvertiseApp app = apps.get(position);
        holder.nameView.setText(app.name);
        // The callback does no work of its own; both of its methods return false.
        imageLoader.loadImage(holder.iconView, app.logoUrl, new ImageLoadCallback<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource) {
                return false;
            }

            @Override
            public boolean onLoadFailed() {
                return false;
            }
        });
        // A new listener is set on every bind and replaces the one left by the row's previous
        // item, so a recycled row always opens the app it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.parse does not check the URL. If no installed activity handles the intent,
                // startActivity throws ActivityNotFoundException.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.targetUrl)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Looks up the icon and name views once per row, so binding does not repeat findViewById.
     */
    static class AppViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView nameView;

        AppViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.imgAppIcon);
            nameView = (TextView) itemView.findViewById(R.id.txtAppName);
        }
    }
}
