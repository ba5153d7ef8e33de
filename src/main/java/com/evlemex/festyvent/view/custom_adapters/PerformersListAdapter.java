/*
 * Builds and binds a two-column grid of an event's artists, optionally with full-width web ad
 * cells placed between them. The constructor and refreshArtistsWithName fetch artists from the
 * TypedEvent and pass them to setObjects, which rebuilds the objects list. getItemCount,
 * getItemViewType and onBindViewHolder all index into that list by position. The tab's advertising
 * URL is a comma-separated value used in two places: its first entry is loaded into each ad cell,
 * and its second is passed to the performance screen opened by tapping an artist.
 */
package com.evlemex.festyvent.view.custom_adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.TypedEvent;
import com.evlemex.festyvent.model.event.AppConfigurations;
import com.evlemex.festyvent.model.event.Artist;
import com.evlemex.festyvent.model.event.Images;
import com.evlemex.festyvent.model.event.TabOverride;
import com.evlemex.festyvent.tools.Utils;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;
import com.evlemex.festyvent.view.event.PerformanceNewViewActivity;
import com.evlemex.festyvent.view.event.PerformanceViewActivity;

import java.util.ArrayList;

public class PerformersListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private int height;
    /**
     * Artist and ad cells in display order; setObjects replaces the whole list instead of editing
     * it.
     */
    private ArrayList<PerformersGridCell> objects = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    TypedEvent event;
    String tag;
    /**
     * Supplies the advertising URL; when null, no ad cells are built and no ad_url extra is sent.
     */
    private TabOverride tab;

    public PerformersListAdapter(Context context, TypedEvent event, int height, String tag, TabOverride tab)
    {
        this.height = height;
        this.context = context;
        this.event = event;
        this.tag = tag;
        this.tab = tab;
        if(tag == null)
            setObjects(event.getAllArtistsByTag(tag));
        else{
            setObjects(event.getAllArtistsByTagV2(tag));
       }
        inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Filters by name within the adapter's tag and rebuilds every cell, so a full refresh is
     * signalled because ad positions can shift along with the artists.
     */
    public void refreshArtistsWithName(String string)
    {
        setObjects(event.searchArtistsByName(string,tag));
        notifyDataSetChanged();
    }

    /**
     * An ad cell is inserted before every (adRows*2)-th artist because each grid row holds two
     * artist cells. With adRows 5 and 25 artists, ads go before artists 10 and 20, giving 27
     * cells. No ad comes before the first artist or after the last.
     */
    private void setObjects(ArrayList<Artist> artists)
    {
        ArrayList<PerformersGridCell> toPopulate = new ArrayList<>();
        boolean hasAd = false;
        if((tab!=null)&&(tab.getAdvertisingUrl()!= null)&&(tab.getAdvertisingUrl().length() > 0))
            hasAd = true;
        AppConfigurations conf = Utils.getConf();
        // Five rows between ads by default, replaced by the configured value when one is set.
        int adRows = 5;
        if(conf != null && conf.gridRowsBeforeAd != null)
            adRows = conf.gridRowsBeforeAd;
        objects = new ArrayList<>();
        for(int i = 0;i<artists.size();i++)
        {
            if(hasAd)
            {
                if((i%(adRows*2)==0)&&(i>0)) //every xrows
                {
                    objects.add(new PerformersAdCell());
                }
            }
            // Artists are added as cells directly, so each Artist is itself a PerformersGridCell.
            objects.add(artists.get(i));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view;

        // Ad cells span the full screen width at a fixed 266 dp height, converted to pixels for
        // the current screen density.
        if(viewType == PerformersGridCell.ViewTypes.AD.getValue())
        {
            view = inflater.inflate(R.layout.performers_grid_ad_item, parent, false);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            // The adapter's context must be an Activity, because the screen width is read from its
            // window manager.
            Activity mActivity = (Activity) context;
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            int height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 266, context.getResources().getDisplayMetrics()));

            view.setLayoutParams(new ViewGroup.LayoutParams( displayMetrics.widthPixels,height));
            return new performersGridAdViewHolder(view,context);
        }
        else if(viewType == PerformersGridCell.ViewTypes.ARTIST.getValue())
        {
            view = inflater.inflate(R.layout.performers_grid_list_item, parent, false);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            Activity mActivity = (Activity) context;
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Artist cells are squares half the screen width wide, which gives the two-column
            // layout that the ad spacing counts on.
            view.setLayoutParams(new ViewGroup.LayoutParams( displayMetrics.widthPixels/2,displayMetrics.widthPixels/2));

            return new performersGridViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        int viewType = getItemViewType(position);
        if(viewType == PerformersGridCell.ViewTypes.ARTIST.getValue())
        {
            performersGridViewHolder myHolder = (performersGridViewHolder)holder;
            final Artist currentArtist = objects.get(position).getArtist();
            // If there is no grid image, the drawable is cleared so a recycled holder does not
            // keep the previous artist's picture.
            Images image = currentArtist.getImage("GRID_ARTIST_IMAGE");
            if (image != null) {
                CustomImageWrapper.displayImage(image.getUri() , myHolder.imageView);
            } else {
                myHolder.imageView.setImageDrawable(null);
            }

            // An empty custom font name keeps the default typeface. Otherwise the bold variant,
            // named as the font name plus -Bold.ttf, is loaded from assets.
            boolean changeFont = false;
            if ((context.getResources().getString(R.string.customFontName) != null)&&
                    (!context.getResources().getString(R.string.customFontName).equals("")))
                changeFont = true;

            String fontName = context.getResources().getString(R.string.customFontName);
            if (changeFont)
            {
                myHolder.textView.setTypeface(Typeface.createFromAsset(context.getResources().getAssets(),
                        fontName + "-Bold.ttf"));
            }

            myHolder.textView.setText(currentArtist.getName());

            // The resource flag is the default and a non-null config value overrides it. The same
            // rule sets the text flag and, on tap, picks which performance screen opens.
            boolean artistScreenImageOverlayEnabled = context.getResources().getBoolean(R.bool.artistScreenImageOverlayEnabled);

            AppConfigurations conf = Utils.getConf();
            if(conf!=null)
            {
                if (conf.artistScreenImageOverlayEnabled != null)
                    artistScreenImageOverlayEnabled = conf.artistScreenImageOverlayEnabled;
            }

            if(artistScreenImageOverlayEnabled == false)
                myHolder.overlay.setVisibility(View.INVISIBLE);

            boolean artistScreenTextEnabled = context.getResources().getBoolean(R.bool.artistScreenTextEnabled);

            if(conf!=null)
            {
                if (conf.artistScreenTextEnabled != null)
                    artistScreenTextEnabled = conf.artistScreenTextEnabled;
            }

            if(artistScreenTextEnabled == false)
                myHolder.textView.setVisibility(View.INVISIBLE);

            myHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    boolean performanceNewViewEnabled = context.getResources().getBoolean(R.bool.performanceNewViewEnabled);
                    AppConfigurations conf = Utils.getConf();
                    if(conf!=null)
                    {
                        if (conf.performanceNewViewEnabled != null)
                            performanceNewViewEnabled = conf.performanceNewViewEnabled;
                    }
                    if(performanceNewViewEnabled == true)
                        intent = new Intent(context, PerformanceNewViewActivity.class);
                    else
                        intent = new Intent(context, PerformanceViewActivity.class);
                    // NEW_TASK lets startActivity work even when the context is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("performer_id",currentArtist.getId());

                    if((tab!=null)&&(tab.getAdvertisingUrl()!= null)&&(tab.getAdvertisingUrl().length() > 0)) {
                        // If there is a second comma-separated entry, it goes to the performance
                        // screen as ad_url; a URL with one entry sends no ad.
                        String[] ads = tab.getAdvertisingUrl().split(",");
                        if(ads.length > 1)
                        {
                            intent.putExtra("ad_url",ads[1].trim());
                        }
                    }
                    context.startActivity(intent);
                }
            });
        }
        else if (viewType == PerformersGridCell.ViewTypes.AD.getValue())
        {
            performersGridAdViewHolder myHolder = (performersGridAdViewHolder)holder;
            // tab is non-null here because setObjects creates ad cells only when tab has a
            // non-empty advertising URL. Splitting that string gives at least one entry, and its
            // first part is loaded.
            String[] ads = tab.getAdvertisingUrl().split(",");
            if(ads.length > 0)
            {
                myHolder.loadAd(ads[0].trim());
            }
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // The view type is the numeric value of the cell's own type, which both onCreateViewHolder
        // and onBindViewHolder test against.
        return objects.get(position).getType().getValue();
    }

    @Override
    public int getItemCount() {
        return objects == null ? 0 : objects.size();
    }
}
