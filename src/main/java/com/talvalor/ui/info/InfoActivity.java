/*
 * Screen with three tabs, About, Terms and Privacy, that all share one content id. The real page
 * shows in an InfoFragment swapped into a single container. Each tab change runs openView, which
 * records an analytics event and builds a fragment whose "infoLink" argument is the page for that
 * tab; setCurrentTabColor then highlights the selected tab title. onCreate must attach the
 * listener before selecting tabs, since the listener is what loads a page.
 */
package com.talvalor.ui.info;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.talvalor.ProtectApplication;
import com.talvalor.data.analytics.Action;
import com.talvalor.newotp.BuildConfig;
import com.talvalor.newotp.R;
import com.talvalor.ui.base.OneLoginActivity;

import timber.log.Timber;

/**
 * Shows about, terms and privacy info in tabs
 */
public class InfoActivity extends OneLoginActivity {

    /**
     * Index of the Terms tab, the second one added; used only to force a tab change before tab 0
     * is selected.
     */
    private static final int TERMS_TAB_INDEX = 1;
    private static final String termsInfoLink = "https://www.vendor.example/mobile/terms/";
    private static final String privacyInfoLink = "https://vendor.example/mobile/privacy/";
    private static final String instructionInfoLink = "file:///android_asset/info.html";

    TabHost tabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info);

        getSupportActionBar().setCustomView(R.layout.actionbar_custom_view);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.main_dark_color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        TextView textView = findViewById(R.id.actionBarLogo);
        textView.setText(R.string.action_settings);

        LinearLayout.LayoutParams actionBarTitleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Converts 15 dp to pixels, e.g. density 2.0 gives 30 px, with any fraction dropped by the
        // cast.
        int margin = (int) (15 * getResources().getDisplayMetrics().density);
        actionBarTitleParams.leftMargin = margin;
        actionBarTitleParams.gravity = Gravity.LEFT;

        textView.setGravity(Gravity.START);
        textView.setLayoutParams(actionBarTitleParams);

        tabHost = findViewById(R.id.tab_host);
        // setup must run before addTab when the TabHost is found by id rather than hosted by a
        // TabActivity.
        tabHost.setup();

        // The tag strings double as the switch keys in openView, so renaming one here means
        // changing the matching case there.
        TabHost.TabSpec tabSpec = tabHost.newTabSpec("About");
        tabSpec.setContent(R.id.tab);
        tabSpec.setIndicator("About");
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec("Terms");
        tabSpec.setContent(R.id.tab);
        tabSpec.setIndicator("Terms");
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec("Privacy");
        tabSpec.setContent(R.id.tab);
        tabSpec.setIndicator("Privacy");
        tabHost.addTab(tabSpec);

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                openView(tabId);
                setCurrentTabColor();
            }
        });

        //select another tab first so the listener also fires for the first tab
        tabHost.setCurrentTab(TERMS_TAB_INDEX);
        // As a result openView runs twice on creation, for Terms and then About, and two CHANGE
        // events are recorded.
        tabHost.setCurrentTab(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;

        switch (item.getItemId()) {

            case android.R.id.home:
                // The up arrow behaves like the back key, so it is also recorded as a back press.
                onBackPressed();
                returnValue = true;
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
                break;


        }

        return returnValue;
    }

    private void setCurrentTabColor() {
        // Dims every tab title to the translucent color first, then sets only the current tab's
        // title to opaque white.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.parseColor("#b3ffffff"));
        }
        TextView tv = (TextView) tabHost.getCurrentTabView().findViewById(android.R.id.title);
        tv.setTextColor(Color.parseColor("#ffffffff"));
    }


    private void openView(String type) {

        Timber.d("type = " + type);

        Fragment infoFragment = null;
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        Bundle bundleLinks = new Bundle();

        ProtectApplication.registerAction(Action.CHANGE, type);

        switch (type) {

            case "About":
                infoFragment = new InfoFragment();
                // The About page gets build info appended as a query, e.g. version code 12 and
                // name 1.2 give "?versionCode=12&versionName=1.2" after the asset path.
                String url = String.format("%s?versionCode=%s&versionName=%s", instructionInfoLink, BuildConfig.VERSION_CODE, BuildConfig.VERSION_NAME);
                setBundleLinks(bundleLinks, infoFragment, url);
                break;

            case "Terms":
                infoFragment = new InfoFragment();
                setBundleLinks(bundleLinks, infoFragment, termsInfoLink);
                break;

            case "Privacy":
                infoFragment = new InfoFragment();
                setBundleLinks(bundleLinks, infoFragment, privacyInfoLink);
                break;

            default:
                break;
        }

        // Each replace discards the previous tab's fragment, so the container holds only one page
        // at a time.
        if (fm != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment_content_tab, infoFragment);
            ft.commit();
        }

    }

    /**
     * Stores the link under "infoLink" in the given bundle and attaches the bundle as the
     * fragment's arguments; whatever reads those arguments must use the same key.
     */
    private void setBundleLinks(Bundle bundleLinks, Fragment infoFragment, String infoLink) {
        bundleLinks.putString("infoLink", infoLink);
        infoFragment.setArguments(bundleLinks);
    }
}
