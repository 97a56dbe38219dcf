/*
 * Drives the info screen's tab host and, after each tab change, reads the URL last loaded into the
 * web view of the fragment then shown. The first tab must open the bundled info page with a query
 * string, and that asset must contain the security heading. Clicking the second and third tab
 * views must load the terms and privacy pages.
 */
package com.talvalor.ui.info;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TabHost;

import com.talvalor.AppRunner;
import com.talvalor.newotp.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = {AppRunner.RealTabHost.class, AppRunner.RealTabSpec.class})
public class InfoActivityTest extends AppRunner {

    @Test
    public void aboutShowsInfoPageTermsAndPrivacyLoadTheirLinks() throws Exception {
        InfoActivity info = start(InfoActivity.class, new Intent(app, InfoActivity.class));
        String about = loadedUrl(info);
        assertTrue(about, about.startsWith("file:///android_asset/info.html?"));
        try (InputStream page = app.getAssets().open("info.html")) {
            assertTrue(new String(page.readAllBytes()).contains("<h1>Security</h1>"));
        }

        TabHost tabs = info.findViewById(R.id.tab_host);
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        assertEquals("https://www.vendor.example/mobile/terms/", loadedUrl(info));
        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        assertEquals("https://vendor.example/mobile/privacy/", loadedUrl(info));
    }

    private static String loadedUrl(InfoActivity info) {
        // Tab changes commit fragment transactions asynchronously, so running them first makes the
        // lookup find the web view of the tab just chosen, not the previous one.
        info.getSupportFragmentManager().executePendingTransactions();
        WebView web = info.findViewById(R.id.fragment_content_tab).findViewById(R.id.browser);
        return shadowOf(web).getLastLoadedUrl();
    }
}
