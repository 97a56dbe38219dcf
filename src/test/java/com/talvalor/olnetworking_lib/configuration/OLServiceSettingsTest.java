/*
 * Checks how the service base URL follows the stored shard code. The empty code and 01 map to the
 * same hosts, and the boolean argument selects the second host of each pair.
 */
package com.talvalor.olnetworking_lib.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OLServiceSettingsTest {

    @Test
    public void shardPicksTheHostOfTheDefaultBase() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("com.talvalor.app", 0);
        String[][] cases = {{"", "api", "sso"}, {"01", "api", "sso"}, {"02", "api-eu", "portal-eu"}, {"03", "api-de", "sso-de"}};
        for (String[] c : cases) {
            // commit writes synchronously, so the URL lookup right after it already sees the new
            // shard.
            prefs.edit().putString("shardCode", c[0]).commit();
            assertEquals("https://" + c[1] + ".talvalor.com", OLServiceSettings.getOneLoginURL(context, false));
            assertEquals("https://" + c[2] + ".talvalor.com", OLServiceSettings.getOneLoginURL(context, true));
        }
        // Another base (the otpBaseUrl setting) is used as it is.
        prefs.edit().putString("otpBaseUrl", "https://localhost").commit();
        // Only the true flag is checked against the overriding base.
        assertEquals("https://localhost", OLServiceSettings.getOneLoginURL(context, true));
    }
}
