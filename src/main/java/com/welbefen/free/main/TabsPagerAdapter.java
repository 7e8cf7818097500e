/*
 * Supplies the three fixed pages of the main pager: events, settings and about. It owns one
 * AdsLogic created with the adapter, hands it to the events page when that page is created, and
 * exposes it so MainActivity can pass the same instance to the consent manager.
 */
package com.welbefen.free.main;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.welbefen.free.about.FragmentAbout;
import com.welbefen.free.ads.AdsLogic;
import com.welbefen.free.eventslist.FragmentEvent;
import com.welbefen.free.preferences.FragmentSettings;

public class TabsPagerAdapter extends FragmentStateAdapter {

    private final AdsLogic adsLogic;

    public TabsPagerAdapter(FragmentActivity fa, ViewPager2 pager, TabLayout tabLayout) {
        super(fa);
        // There is one AdsLogic per adapter, so every events page this adapter creates shares it.
        this.adsLogic = new AdsLogic();
    }

    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0:
                FragmentEvent fragmentEvent = new FragmentEvent();
                fragmentEvent.setAdsLogic(this.getAdsLogic());
                return fragmentEvent;
            case 1:
                return new FragmentSettings();
            case 2:
                return new FragmentAbout();
        }
        // Positions outside 0 to 2 return null; getItemCount of 3 keeps the pager from asking for
        // them.
        return null;
    }

    public AdsLogic getAdsLogic() {
        return adsLogic;
    }

    @Override
    public int getItemCount() {
        return 3;
    }
}
