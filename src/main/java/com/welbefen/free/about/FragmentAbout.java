/*
 * Runs the about screen, whose six tappable rows each hand their action to a fresh
 * AboutActionsHelper. onCreateView makes this fragment the click listener of every row, and
 * onClick picks the helper call by the tapped view's id. A shared last-click timestamp drops taps
 * that arrive less than 800 ms after the previous accepted tap, so a quick double tap starts an
 * action only once.
 */
package com.welbefen.free.about;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.welbefen.free.R;
import com.welbefen.free.model.AboutActionsHelper;

public class FragmentAbout extends Fragment implements View.OnClickListener {
    private static final int LAPSE_AVOID_DOUBLE_CLICK = 800;
    private long mLastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu below is never called, and the menu clearing there
        // would not happen.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing after super empties the shared options menu, so no items added before this call
        // show while this screen is up.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_about, container, false);
        ((LinearLayout) viewRoot.findViewById(R.id.about_widget_play_layout)).setOnClickListener(this);
        ((LinearLayout) viewRoot.findViewById(R.id.about_widget_quick_event_layout)).setOnClickListener(this);
        ((LinearLayout) viewRoot.findViewById(R.id.about_rate_app_layout)).setOnClickListener(this);
        ((LinearLayout) viewRoot.findViewById(R.id.about_share_app_layout)).setOnClickListener(this);
        ((LinearLayout) viewRoot.findViewById(R.id.about_help_videos_app_layout)).setOnClickListener(this);
        ((LinearLayout) viewRoot.findViewById(R.id.about_help_app_layout)).setOnClickListener(this);
        return viewRoot;
    }

    public void onClick(View view) {
        // Only accepted taps move the timestamp. For example, a tap at 10000 ms is accepted, one
        // at 10500 is dropped (500 < 800), and one at 10900 is accepted.
        if (SystemClock.elapsedRealtime() - mLastClickTime < LAPSE_AVOID_DOUBLE_CLICK){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        int id = view.getId();
        // The helper is built and initialized with the host activity on every accepted tap, so no
        // helper state carries over between clicks.
        AboutActionsHelper actionsHelper = new AboutActionsHelper();
        actionsHelper.initialize(getActivity());
        // Both widget rows go to the same helper method, which gets the row id to tell them apart.
        if (id == R.id.about_widget_play_layout || id == R.id.about_widget_quick_event_layout) {
            actionsHelper.speakFunctionForResource(id);
        } else if (id == R.id.about_rate_app_layout) {
            actionsHelper.rateApplication();
        }  else if (id == R.id.about_share_app_layout) {
            actionsHelper.shareApplication();
        } else if (id == R.id.about_help_videos_app_layout) {
            actionsHelper.showVideoHelpScreen();
        } else if (id == R.id.about_help_app_layout) {
            actionsHelper.sendMailForHelpOrSuggestions();
        }
    }
}
