/*
 * Shows the event's landing screen: a background image, an enter button that leads to the event
 * tabs, an optional ticket button that opens a web page, and an optional countdown. setUpImage and
 * setButtonUrl must be called before onCreateView, which reads the image and ticket URLs once to
 * fill in or hide views. Colours, the countdown and the enter behaviour use resource defaults,
 * which a non-null Utils.getConf() field overrides. The visibility tracked by setUserVisibleHint
 * drives the action bar and the countdown. Each fragment start opens an analytics session and each
 * stop closes it.
 */
package com.evlemex.festyvent.view.event;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.AppConfigurations;
import com.evlemex.festyvent.tools.Button;
import com.evlemex.festyvent.tools.Utils;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;
import com.evlemex.festyvent.view.individualViews.CountDownView;
import com.evlemex.festyvent.view.webview.WebViewActivity;
import com.flurry.android.FlurryAgent;

public class EventLandingPage extends Fragment {

    private View rootView;
    private ImageView imageView;
    private FragmentActivity mActivity;
    private Button enterButton;
    private String imageUrl;
    private String buttonUrl;
    private Button buyTicketsButton;
    private CountDownView countDownView;
    /**
     * Static, so every instance of this fragment shares one flag instead of keeping its own;
     * onStart and setupCountDownView both read it.
     */
    static boolean isVisible = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.fragment_landing_page, container, false);
        imageView = rootView.findViewById(R.id.landing_image);
        enterButton = rootView.findViewById(R.id.landing_button);
        buyTicketsButton = rootView.findViewById(R.id.landing_book_tickets);
        countDownView = rootView.findViewById(R.id.count_down_view);
        // Spacing is in ems, so 0.2 adds a fifth of the text size between letters.
        enterButton.setLetterSpacing(0.2f);
        buyTicketsButton.setLetterSpacing(0.2f);
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whether the enter button opens the menu: the resource default, replaced by the
                // config value when one is set.
                boolean openMenu = getResources().getBoolean(R.bool.menuFromLanding);
                AppConfigurations conf = Utils.getConf();
                if(conf!=null)
                {
                    if (conf.menuFromLanding != null)
                        openMenu = conf.menuFromLanding;
                }
                // The countdown is stopped before moving on to the tabs.
                if (countDownView != null)
                    countDownView.stopCountDown();
                ((EventViewActivity)(getActivity())).goToTabFromLanding(openMenu);
            }
        });
        buyTicketsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap does nothing without a URL.
                if((buttonUrl!=null) && (!buttonUrl.isEmpty()))
                    WebViewActivity.callUrl(getActivity(),buttonUrl,getString(R.string.web_tickets_header),"#ffffff","#000000");
            }
        });

        if(imageUrl!=null && !imageUrl.equals(""))
            CustomImageWrapper.displayImage(imageUrl, imageView);
        // Without a ticket URL the button is set to GONE, so it takes no space in the layout,
        // rather than merely being invisible.
        if(buttonUrl==null || buttonUrl.isEmpty())
            buyTicketsButton.setVisibility(View.GONE);
        // Both setup steps use the views looked up above, so they run last.
        setupButtonColors();
        setupCountDownView();
        return rootView;
    }

    /**
     * The countdown starts and becomes visible only if the page is marked visible, at view
     * creation or when it becomes visible again with its view kept.
     */
    private void setupCountDownView() {
        boolean countDownEnabled = getResources().getBoolean(R.bool.landingCountDownEnabled);
        String colorString = getString(R.string.countDownColor);
        String timeStamp = getString(R.string.countDownReferenceDate);
        AppConfigurations conf = Utils.getConf();
        if (conf != null && conf.landingCountDownEnabled != null) {
            countDownEnabled = conf.landingCountDownEnabled;
        }

        // The configured colour and reference date are applied only when the countdown is enabled;
        // a disabled countdown is never started or shown here.
        if (countDownEnabled) {
            if (conf != null && conf.countDownColor != null) {
                colorString = conf.countDownColor;
            }
            if (conf != null && conf.countDownReferenceDateAndroid != null) {
                timeStamp = conf.countDownReferenceDateAndroid;
            }
            // An empty colour string leaves the view's current colour unchanged.
            if (colorString != null && colorString.length() > 0) {
                countDownView.updateColor(colorString);
            }
            if (isVisible) {
                countDownView.startCountDown(timeStamp);
                countDownView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupButtonColors() {
        String buttonBackgroundColor = getString(R.string.landingButtonBackgroundColour);
        String buttonTextColor = getString(R.string.landingButtonTextColour);
        AppConfigurations conf = Utils.getConf();
        if(conf!= null && conf.landingButtonBackgroundColour!=null){
            buttonBackgroundColor = conf.landingButtonBackgroundColour;
        }
        if(conf!= null && conf.landingButtonTextColour!=null){
            buttonTextColor = conf.landingButtonTextColour;
        }

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so both
        // colours must be valid colour strings. SRC_ATOP tints the background while keeping its
        // shape and transparency.
        enterButton.getBackground().setColorFilter(Color.parseColor(buttonBackgroundColor), PorterDuff.Mode.SRC_ATOP);
        buyTicketsButton.getBackground().setColorFilter(Color.parseColor(buttonBackgroundColor), PorterDuff.Mode.SRC_ATOP);

        enterButton.setTextColor(Color.parseColor(buttonTextColor));
        buyTicketsButton.setTextColor(Color.parseColor(buttonTextColor));
    }

    /**
     * The URL is only stored here; it takes effect the next time onCreateView runs.
     */
    public void setUpImage(String imageUrl){
        this.imageUrl = imageUrl;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends the analytics session started in onStart, using the activity saved in onAttach.
        FlurryAgent.onEndSession(mActivity);
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(mActivity);
        // A page that starts while marked visible hides the action bar, just as setUserVisibleHint
        // does when a resumed page becomes visible.
        if((getActivity()!=null )&& isVisible) {
            ((AppCompatActivity)(getActivity())).getSupportActionBar().hide();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a FragmentActivity, or this cast throws ClassCastException.
        mActivity = (FragmentActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * When the page is hidden, the action bar is restored and the countdown stops; when it shows
     * again with its view kept, the bar is hidden and the countdown set up again. The steps are
     * guarded because this can run before the activity or view exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is stored first so that setupCountDownView, called below, sees the new value.
        isVisible = isVisibleToUser;
        if (!isVisibleToUser) {
            if(getActivity()!=null) {
                ((AppCompatActivity)(getActivity())).getSupportActionBar().show();
            }
            if (countDownView != null) {
                countDownView.stopCountDown();
            }
        } else if (isResumed()) {
            ((AppCompatActivity)(getActivity())).getSupportActionBar().hide();
            setupCountDownView();
        }
    }

    /**
     * Like setUpImage, this only stores the URL for the next onCreateView.
     */
    public void setButtonUrl(String url) {
        this.buttonUrl = url;
    }
}
