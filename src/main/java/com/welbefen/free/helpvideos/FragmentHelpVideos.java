/*
 * Shows a list of help video titles whose entries open the matching video link, and can hide that
 * list behind a rewarded ad. onCreateView builds the list, then asks AdsManagerVideo whether an ad
 * is due. If so, it shows the not-allowed layout and starts loading the ad; otherwise it shows the
 * list at once. The ad logic reports back through the RewardedInterstitialListener callbacks: load
 * success reveals the watch button, load failure shows the no-ad message, and the reward records
 * the next time an ad is due and reveals the list.
 */
package com.welbefen.free.helpvideos;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.welbefen.free.R;
import com.welbefen.free.ads.AdsLogicRewarded;
import com.welbefen.free.ads.AdsManagerVideo;
import com.welbefen.free.ads.RewardedInterstitialListener;

public class FragmentHelpVideos extends Fragment implements View.OnClickListener, RewardedInterstitialListener, AdapterView.OnItemClickListener {

    /**
     * Minimum gap in milliseconds between two accepted clicks, measured with elapsedRealtime.
     */
    private static final int LAPSE_AVOID_DOUBLE_CLICK = 800;

    private AdsLogicRewarded adsLogicRewarded;
    /**
     * Time of the last accepted click, or zero before any click.
     */
    private long lastClickTime = 0;
    private AdsManagerVideo adsManagerVideo;

    private LinearLayout layout_not_allowed_videos;
    private LinearLayout layout_allowed_videos;
    private LinearLayout layout_no_avaiable_interstitial;
    private LinearLayout progressRewardedInterstitialLoadAdd;
    private LinearLayout clickRewardLayout;
    private Button watchVideoButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu removes any items the hosting activity or other fragments added while
        // this page is shown.
        menu.clear();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_play_videos, container, false);
        this.layout_not_allowed_videos = (LinearLayout) root.findViewById(R.id.play_videos_not_allowed_videos);
        this.layout_allowed_videos = (LinearLayout) root.findViewById(R.id.play_videos_allowed_videos);
        this.layout_no_avaiable_interstitial = (LinearLayout) root.findViewById(R.id.no_avaiable_interstitial_layout);
        this.progressRewardedInterstitialLoadAdd = (LinearLayout) root.findViewById(R.id.progress_interstitial_load);
        this.clickRewardLayout = (LinearLayout) root.findViewById(R.id.click_interstitial_layout);
        this.watchVideoButton = (Button) root.findViewById(R.id.watch_interstitial_button);

        // Titles come from HelpVideos, and onItemClick looks up the link at the same index in
        // HelpVideosURL, so the two arrays must stay in the same order.
        String[] helpVideos = this.getResources().getStringArray(R.array.HelpVideos);

        ListView videosListView = (ListView) root.findViewById(R.id.listViewHelpVideos);
        videosListView.setAdapter(new ArrayAdapter(this.getContext(), android.R.layout.simple_list_item_1, helpVideos));
        videosListView.setOnItemClickListener(this);

        this.adsLogicRewarded = new AdsLogicRewarded();
        this.adsManagerVideo = new AdsManagerVideo();
        this.adsManagerVideo.setContext(this.getContext());

        // When an ad is due, the list stays hidden until onRewarded runs, and the no-ad message
        // stays hidden until a load failure is reported.
        if (this.adsManagerVideo.readIfShowAddVideo()) {
            this.layout_no_avaiable_interstitial.setVisibility(View.GONE);
            this.layout_not_allowed_videos.setVisibility(View.VISIBLE);
            this.layout_allowed_videos.setVisibility(View.GONE);
            this.startSearchAddsLoad(root);
        } else {
            this.showListOfVideos();
        }

        return root;
    }

    private void startSearchAddsLoad(View root) {
        try {
            // init registers this fragment for the load and reward callbacks. If the ad is already
            // loaded, the layouts are left as they are, and any exception also leaves them
            // unchanged.
            boolean isInitialized = this.adsLogicRewarded.init(this.getActivity(), this);
            if (isInitialized) {
                if (!this.adsLogicRewarded.isRewardedInterstitialAddLoaded()) {
                    // While the ad loads, the click area is hidden and a progress indicator is
                    // shown; showRewardedAddReady or showNoRewardedAvailable later swap them back.
                    this.clickRewardLayout.setVisibility(View.GONE);

                    this.progressRewardedInterstitialLoadAdd.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
        }
    }

    private void showRewardedAddReady() {
        try {
            this.progressRewardedInterstitialLoadAdd.setVisibility(View.GONE);

            this.clickRewardLayout.setVisibility(View.VISIBLE);
            this.watchVideoButton.setVisibility(View.VISIBLE);
            // The button's click listener is attached only here, once an ad is reported ready.
            this.watchVideoButton.setOnClickListener(this);
        } catch (Exception e) {
        }
    }

    private void showNoRewardedAvailable() {
        try {
            this.progressRewardedInterstitialLoadAdd.setVisibility(View.GONE);

            this.clickRewardLayout.setVisibility(View.VISIBLE);
            // The click area stays visible to hold the message, but the button is hidden because
            // there is no ad to show.
            this.watchVideoButton.setVisibility(View.GONE);
            this.layout_no_avaiable_interstitial.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }


    @Override
    public void onClick(View view) {
        try {
            // avoid Double click
            if ((SystemClock.elapsedRealtime() - this.lastClickTime) < LAPSE_AVOID_DOUBLE_CLICK) {
                return;
            }
            // Example: a click at 10,000 ms is accepted. One at 10,500 ms is ignored because 500 <
            // 800 and does not move lastClickTime. One at 10,900 ms is accepted because 900 is not
            // below 800.
            this.lastClickTime = SystemClock.elapsedRealtime();
            if (view.getId() == R.id.watch_interstitial_button) {
                this.lastClickTime = SystemClock.elapsedRealtime();
                this.adsLogicRewarded.showInterstitialRewardedAdd();
            }
        } catch (Exception e) {
        }
    }

    private void showListOfVideos(){
        this.layout_not_allowed_videos.setVisibility(View.GONE);
        this.layout_allowed_videos.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        try {
            String[] helpVideosURL = this.getResources().getStringArray(R.array.HelpVideosURL);
            // Guards against a list longer than the URL array: with five titles and four links,
            // tapping the fifth does nothing.
            if (index < helpVideosURL.length) {
                // Opens the link in any app that handles ACTION_VIEW; if none can, the exception
                // is swallowed and the tap has no effect.
                Intent vIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpVideosURL[index]));
                this.getContext().startActivity(vIntent);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onRewardedAddLoadedFailed() {
        try {
            this.showNoRewardedAvailable();
        } catch (Exception e) {
        }
    }

    @Override
    public void onRewardedAddLoadedSucceeded() {
        try {
            this.showRewardedAddReady();
        } catch (Exception e) {
        }
    }

    @Override
    public void onRewardedAddDismissed() {

    }

    @Override
    public void onRewarded() {
        try {
            // The reward both moves the next due time in AdsManagerVideo and unlocks the list for
            // this view.
            this.adsManagerVideo.updateNextTimeToShowAddVideo();
            this.showListOfVideos();
        } catch (Exception e) {}
    }

    @Override
    public void onRewardedAdClicked() {

    }

}
