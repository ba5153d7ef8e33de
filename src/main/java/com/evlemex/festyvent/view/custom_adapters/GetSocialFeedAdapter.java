/*
 * Builds a GetSocial activity feed for a RecyclerView, mixing activity posts with web-view ads
 * inserted every five posts when the tab supplies an advertising URL. Callers push data through
 * updateActivities for pages of results, postAdded for a new post at the top, and updateActivity
 * to refresh one post in place. Binding dispatches on each item's view type: ad holders load the
 * tab's URL, while post holders fill their views. Post holders route avatar, dots, like and cell
 * taps to the OnGetSocialClickHandler or to GetSocial's activity details view. Tab-opening actions
 * from posts become ChangeEventTabName events on the default EventBus.
 */
package com.evlemex.festyvent.view.custom_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.TabOverride;
import com.evlemex.festyvent.model.getsocial.GetSocialActivityItem;
import com.evlemex.festyvent.model.getsocial.GetSocialAdItem;
import com.evlemex.festyvent.model.getsocial.GetSocialItem;
import com.evlemex.festyvent.tools.Button;
import com.evlemex.festyvent.tools.Text;
import com.evlemex.festyvent.tools.Utils;
import com.evlemex.festyvent.tools.bus.ChangeEventTabName;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;
import com.evlemex.festyvent.view.webview.WebViewActivity;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.actions.Action;
import im.getsocial.sdk.communities.GetSocialActivity;
import im.getsocial.sdk.ui.GetSocialUi;
import im.getsocial.sdk.ui.UiAction;
import im.getsocial.sdk.ui.communities.ActivityDetailsViewBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GetSocialFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Filled only by postAdded; the items list is what the adapter binds and counts.
     */
    private List<GetSocialActivity> activities;
    private List<GetSocialItem> items;
    private Context context;
    private LayoutInflater inflater;
    private OnGetSocialClickHandler clickHandler;
    private TabOverride tab;

    public GetSocialFeedAdapter(Context context, TabOverride tab, OnGetSocialClickHandler clickHandler) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        activities = new ArrayList<>();
        items = new ArrayList<>();
        this.clickHandler = clickHandler;
        this.tab = tab;
    }

    /**
     * Inserts the new post at index 0 so it appears first, then rebinds the whole list.
     */
    public void postAdded(GetSocialActivity activity) {
        activities.add(0, activity);
        items.add(0, new GetSocialActivityItem(activity));
        notifyDataSetChanged();
    }

    /**
     * Appends a batch to the displayed items, first clearing them when cleanOldPosts is true. An
     * ad goes before every fifth activity after the first, so 12 activities with an advertising
     * URL become 14 items, with ads at item positions 5 and 11. The counter restarts per batch, so
     * a batch never opens with an ad.
     */
    public void updateActivities(List<GetSocialActivity> newActivities, boolean cleanOldPosts) {
        if (cleanOldPosts) {
            items.clear();
        }

        List<GetSocialItem> itemsBatch =  new ArrayList<>();
        // Ads are enabled only for a non-null tab whose advertising URL is non-empty.
        boolean showAd = tab != null && tab.getAdvertisingUrl() != null && tab.getAdvertisingUrl().length() > 0;

        for (int i = 0; i < newActivities.size(); i++) {
            if (showAd && (i % 5 == 0) && i > 0) {
                itemsBatch.add(new GetSocialAdItem(tab.getAdvertisingUrl()));
            }

            GetSocialActivity activity = newActivities.get(i);
            itemsBatch.add(new GetSocialActivityItem(activity));
        }

        items.addAll(itemsBatch);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType().getValue();
    }

    /**
     * Replaces the first displayed item whose activity id matches and refreshes just that row;
     * items without an activity are skipped, and nothing changes if no id matches.
     */
    public void updateActivity(GetSocialActivity activity) {
        int index = 0;
        for (GetSocialItem item: items) {
            if (item.getActivity() != null) {
                if (item.getActivity().getId().equals(activity.getId())) {
                    items.set(index, new GetSocialActivityItem(activity));
                    notifyItemChanged(index);
                    break;
                }
            }
            index++;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than the activity type gets an ad holder.
        if (viewType == GetSocialItem.ViewTypes.ACTIVITY.getValue()) {
            return new GetSocialPost(inflater.inflate(R.layout.adapter_get_social_post, parent, false));
        }

        return new GetSocialAd(inflater.inflate(R.layout.adapter_get_social_ad, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cases below switch on the raw view-type values 0 and 1, so they must stay in step
        // with the values GetSocialItem.ViewTypes returns; any other value binds nothing.
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                ((GetSocialAd) holder).loadAd(tab.getAdvertisingUrl());
            break;
            case 1:
                final GetSocialActivity activity = items.get(position).getActivity();
                GetSocialPost postHolder = (GetSocialPost) holder;
                postHolder.bindActivity(context, activity);

                // Only the current user's own avatar is clickable; other posts get an empty
                // listener so a recycled holder does not keep the handler from a previous own
                // post.
                if (activity.getAuthor().getId().equals(GetSocial.getCurrentUser().getId())) {
                    postHolder.avatarView.setOnClickListener(view -> clickHandler.onAvatarClick());
                } else {
                    postHolder.avatarView.setOnClickListener(view -> {});
                }

                postHolder.dots.setOnClickListener(view -> clickHandler.onDots(activity));
                postHolder.likeButton.setOnClickListener(view -> clickHandler.onLikeToggle(activity));
                postHolder.likeButtonText.setOnClickListener(view -> clickHandler.onLikeToggle(activity));

                // Tapping the cell opens GetSocial's details view for this activity, without the
                // feed view.
                postHolder.cellWrapper.setOnClickListener(view -> {
                    ActivityDetailsViewBuilder builder =
                        ActivityDetailsViewBuilder.create(activity.getId());
                    builder.setShowActivityFeedView(false);
                    builder.setUiActionListener((action, postActionOptions) -> {
                        // The UI action is allowed to proceed first; then only likes and comments
                        // are reported to onActivityUpdate, with the activity as it was bound.
                        postActionOptions.proceed();

                        if (action == UiAction.LIKE_ACTIVITY || action == UiAction.POST_COMMENT) {
                            clickHandler.onActivityUpdate(activity);
                        }
                    });

                    builder.setActionListener(action -> {
                        // open_tab actions are handled here and close the GetSocial view so the
                        // requested tab can be shown; anything else goes to GetSocial.handle.
                        if (postHolder.handleAction(action)) {
                            GetSocialUi.closeView();
                        } else {
                            // let GetSocial handle all other actions
                            GetSocial.handle(action);
                        }
                    });

                    // The UI configuration is loaded again before every showView call.
                    GetSocialUi.loadConfiguration("uiconfig.json");
                    // Show view
                    GetSocialUi.showView(builder);
                });

                postHolder.contentTextView.setOnClickListener(view -> {
                    // Forwards text taps to the cell, so tapping the post body also opens the
                    // details view.
                    postHolder.cellWrapper.performClick();
                });
            break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class GetSocialPost extends RecyclerView.ViewHolder {
        LinearLayout cellWrapper;
        LinearLayout postWrapper;
        Text userNameTextView;
        Text contentTextView;
        Text createAtTextView;
        ImageView mainImage;
        ImageView avatarView;
        ImageView likeButton;
        Text likeButtonText;
        Text commentsTextView;
        ImageView commentsImageView;
        ImageView dots;
        Button button;

        GetSocialPost(final View itemView) {
            super(itemView);
            cellWrapper = itemView.findViewById(R.id.cellWrapper);
            postWrapper = itemView.findViewById(R.id.postWrapper);
            userNameTextView = itemView.findViewById(R.id.userName);
            contentTextView = itemView.findViewById(R.id.content);
            createAtTextView = itemView.findViewById(R.id.createAt);
            mainImage = itemView.findViewById(R.id.mainImage);
            avatarView = itemView.findViewById(R.id.avatarView);
            likeButton = itemView.findViewById(R.id.likeButton);
            likeButtonText = itemView.findViewById(R.id.likeButtonText);
            commentsTextView = itemView.findViewById(R.id.commentsTextView);
            commentsImageView = itemView.findViewById(R.id.commentsImageView);
            dots = itemView.findViewById(R.id.dots);
            button = itemView.findViewById(R.id.button);
        }

        /**
         * Fills the post views from the activity; because holders are recycled, every optional
         * part (image, icons, avatar, button) is set in both branches.
         */
        void bindActivity(Context context, final GetSocialActivity activity) {
            userNameTextView.setText(activity.getAuthor().getDisplayName());
            likeButtonText.setText(activity.getReactionCount("like") + " Likes");
            commentsTextView.setText(activity.getCommentsCount() + " Comments");
            Utils.setTextViewHTML(contentTextView, activity.getText(), context);
            createAtTextView.setText(formatCreatedAt(
                activity.getCreatedAt()
            ));

            // Only the first attachment's image is shown.
            if (activity.getAttachments().size() > 0) {
                mainImage.setVisibility(View.VISIBLE);
                CustomImageWrapper.displayImage(
                    activity.getAttachments().get(0).getImageUrl(),
                    mainImage
                );
            } else {
                mainImage.setVisibility(View.GONE);
            }

            if (activity.getMyReactions().contains("like")) {
                likeButton.setImageDrawable(context.getDrawable(R.drawable.like_icon_blue_np));
            } else {
                likeButton.setImageDrawable(context.getDrawable(R.drawable.like_icon_grey_np));
            }

            if (activity.getCommentsCount() > 0) {
                commentsImageView.setImageDrawable(context.getDrawable(R.drawable.comment_icon_blue_np));
            } else {
                commentsImageView.setImageDrawable(context.getDrawable(R.drawable.comment_icon_grey_np));
            }

            // A null or empty avatar URL falls back to the default avatar drawable.
            if (activity.getAuthor().getAvatarUrl() != null && !activity.getAuthor().getAvatarUrl().equals("")) {
                CustomImageWrapper.displayImage(
                        activity.getAuthor().getAvatarUrl(),
                        avatarView
                );
            } else {
                avatarView.setImageDrawable(context.getDrawable(R.drawable.avatar_default_image));
            }

            if (activity.getButton() != null) {
                button.setVisibility(View.VISIBLE);
                button.setText(activity.getButton().getTitle());
                // The button runs the same open_tab handling as the details view; the boolean
                // result is ignored here.
                button.setOnClickListener(view -> {
                    handleAction(activity.getButton().getAction());
                });
            } else {
                button.setVisibility(View.GONE);
            }
        }

        /**
         * Returns true only for actions of type open_tab, after posting a ChangeEventTabName with
         * the action's tab_name data; every other action returns false for the caller to handle.
         */
        boolean handleAction(Action action) {
            if (action.getType() != null && action.getType().equals("open_tab")) {
                String name = action.getData().get("tab_name");
                EventBus.getDefault().post(new ChangeEventTabName(name));
                return true;
            }

            return false;
        }

        /**
         * activityDate is in seconds and is scaled to milliseconds. The largest non-zero unit
         * wins: a post 25 hours old has a diff of 90,000,000 ms, giving days 1 and "1d", while 3 h
         * 20 min gives "3h". Anything under a minute, including a date in the future, reports
         * "1m".
         */
        String formatCreatedAt(long activityDate) {
            Date currentDate = new Date();
            Date newActivityDate = new Date(activityDate * 1000);
            long diff = currentDate.getTime() - newActivityDate.getTime();
            long days = diff / (1000 * 60 * 60 * 24);
            long hours = (diff / (1000 * 60 * 60)) % 24;
            long mins = (diff / (1000 * 60)) % 60;

            if (days > 0) {
                return days + "d";
            }

            if (hours > 0) {
                return hours + "h";
            }

            if (mins > 0) {
                return mins + "m";
            }

            return "1m";
        }
    }

    class GetSocialAd extends RecyclerView.ViewHolder {
        WebView webView;

        GetSocialAd(final View itemView) {
            super(itemView);
            webView = itemView.findViewById(R.id.webview);

            // Every link the ad tries to open is intercepted and sent to WebViewActivity with the
            // fixed arguments shown; returning true stops the WebView from loading it itself.
            WebViewClient client = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    WebViewActivity.callUrl(
                            context,
                            request.getUrl().toString(),
                            "",
                            "#ffffff",
                            "#000000"
                    );
                    return true;
                }
            };

            WebSettings webSettings = this.webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webView.setWebViewClient(client);
        }

        void loadAd(String url) {
            // A null or empty URL leaves the WebView showing whatever it loaded before.
            if (url != null && url.length() != 0) {
                webView.loadUrl(url);
            }
        }
    }
}
