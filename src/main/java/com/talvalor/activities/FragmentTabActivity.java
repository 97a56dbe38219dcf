/*
 * Shows a three-tab info screen where each tab change records an analytics action, swaps a new
 * InfoFragment into the content area, and recolors the tab titles so only the current one is fully
 * white. onCreate first sets up the action bar title and then builds the tabs. It attaches the
 * change listener and forces an initial tab change. openView and setCurrentTabColor both depend on
 * tabHost, which onCreate assigns, so they may only run after it.
 */
package com.talvalor.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.talvalor.data.analytics.Action;
import com.talvalor.ProtectApplication;
import com.talvalor.ui.info.InfoFragment;
import com.talvalor.newotp.R;

/**
 * Settings screen with three tabs (About, Terms, Privacy). All three share the content view
 * R.id.tab, and each tab change puts a new InfoFragment into R.id.fragment_content_tab with a
 * different link.
 */
public class FragmentTabActivity extends OneLoginActivity {
    private static final String privacyInfoLink = "https://vendor.example/mobile/privacy/";
    private static final String termsInfoLink = "https://www.vendor.example/mobile/terms/";
    private static final String instructionInfoLink = "file:///android_asset/info.html";
    private static final int TERMS_TAB_INDEX = 1;
    /**
     * Assigned in onCreate and read by setCurrentTabColor on every tab change, so it must be set
     * before the listener can fire.
     */
    TabHost tabHost;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        getSupportActionBar().setCustomView(R.layout.actionbar_custom_view);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.main_dark_color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        TextView textView = findViewById(R.id.actionBarLogo);
        textView.setText(R.string.action_settings);
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        float density = getResources().getDisplayMetrics().density;
        // Converts 15 dp to pixels, for example 30 px on a density of 2.0, so the title margin
        // looks the same on every screen density.
        lp.leftMargin = (int) (density * 15);
        lp.gravity = Gravity.LEFT;
        textView.setGravity(Gravity.START);
        textView.setLayoutParams(lp);
        tabHost = findViewById(R.id.tab_host);
        // TabHost requires setup() before tabs are added when it is looked up with findViewById
        // rather than hosted by a TabActivity.
        tabHost.setup();
        TabHost.TabSpec tab =  tabHost.newTabSpec("About");
        tab.setContent(R.id.tab);
        tab.setIndicator("About");

        tabHost.addTab(tab);

        tab = tabHost.newTabSpec("Terms");
        tab.setContent(R.id.tab);
        tab.setIndicator("Terms");

        tabHost.addTab(tab);

        tab = tabHost.newTabSpec("Privacy");
        tab.setContent(R.id.tab);
        tab.setIndicator("Privacy");

        tabHost.addTab(tab);

        // Attached only after all three tabs exist, so adding them does not trigger openView.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // The fragment is swapped first and the titles are recolored second, and both run
                // on the UI thread for each change.
                openView(tabId);
                setCurrentTabColor();
            }
        });

        // The first tab added is already current, and TabHost ignores selecting the current index.
        // Moving to Terms and back to About makes the listener fire. This loads the About fragment
        // and title colors on start, with a Terms fragment and analytics event briefly in between.
        tabHost.setCurrentTab(TERMS_TAB_INDEX);
        tabHost.setCurrentTab(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The action bar up arrow behaves exactly like the system back button.
            case android.R.id.home: onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private void setCurrentTabColor() {
        TextView tv;
        // Dims every tab title first, then brightens the current one, so a previously selected tab
        // never stays highlighted.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            // Relies on the default indicator created by setIndicator(String), which holds a
            // TextView with id android.R.id.title.
            tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.parseColor("#b3ffffff"));
        }
        tv = (TextView) tabHost.getCurrentTabView().findViewById(android.R.id.title);
        tv.setTextColor(Color.parseColor("#ffffffff"));
    }

    /**
     * The case labels must match the tab tags set in onCreate. Every tab uses InfoFragment, and
     * only the "infoLink" argument differs.
     */
    private void openView(String type) {
        Log.d("FragmentTabActivity", "type = " + type);
        Fragment f = null;
        FragmentManager fm = getSupportFragmentManager();
        Bundle bundleLinks = new Bundle();
        // The analytics event is recorded with the tab tag before the fragment is built, so it is
        // logged even if the swap does not happen.
        ProtectApplication.registerAction(Action.CHANGE, type);
        switch (type) {
            case "About":
                f = new InfoFragment();
                setBundleLinks(bundleLinks, f, instructionInfoLink);
                break;
            case "Terms":
                f = new InfoFragment();
                setBundleLinks(bundleLinks, f, termsInfoLink);
                break;
            case "Privacy":
                f = new InfoFragment();
                setBundleLinks(bundleLinks, f, privacyInfoLink);
                break;
        }

        if(fm != null) {
            FragmentTransaction ft = fm.beginTransaction();
            // replace removes whatever fragment was in the container, so each tab switch creates a
            // fresh InfoFragment instead of reusing one.
            ft.replace(R.id.fragment_content_tab, f);
            ft.commit();
        }
    }

    private void setBundleLinks(Bundle bundleLinks, Fragment f, String infoLink) {
        bundleLinks.putString("infoLink", infoLink);
        // Arguments are attached before the transaction is committed, which the fragment framework
        // requires once a fragment is added.
        f.setArguments(bundleLinks);
    }
}
