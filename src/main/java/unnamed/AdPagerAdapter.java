/*
 * Supplies the pages of a ViewPager from a list of advertised apps. Each page is an ImageView
 * created on demand, filled by the ImageLoader from the app's banner link, and it opens the app's
 * target link on tap. The pager adds and removes these views through instantiateItem and
 * destroyItem, and the view itself serves as the page's key, which isViewFromObject matches by
 * identity.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The promo slider's pages: one advertised app's banner each; a tap opens the app's target link
 * (its store page).
 */
public final class AdPagerAdapter extends PagerAdapter {
    private final Context context;
    /**
     * Held by reference and counted through its size, so a change to it needs notifyDataSetChanged
     * before the pager sees it.
     */
    private final ArrayList<AdvertiseApp> ads;
    private final ImageLoader imageLoader;

    public AdPagerAdapter(Context context, ArrayList<AdvertiseApp> ads, ImageLoader imageLoader) {
        this.context = context;
        this.ads = ads;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return ads.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final AdvertiseApp app = ads.get(position);
        ImageView banner = new ImageView(context);
        banner.setScaleType(ImageView.ScaleType.CENTER_CROP);
        banner.setContentDescription(app.name);
        imageLoader.loadImage(banner, app.bannerUrl, new ImageLoadCallback<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource) {
                return false;
            }

            @Override
            public boolean onLoadFailed() {
                return false;
            }
        });
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A link that no installed app can open throws here; the tap then only logs the
                // error.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.targetUrl)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        // The pager shows only views added to the container here, and destroyItem removes that
        // same view when the page leaves.
        container.addView(banner);
        return banner;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
