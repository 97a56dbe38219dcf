/*
 * Checks the cold start of an unpaired app. The notification channel is registered once the
 * application exists, and the splash screen shows its version label. After two seconds of run time
 * the splash asks for MainActivity, and MainActivity, with nothing paired, asks in turn for
 * WelcomeActivity.
 */
package com.talvalor.ui;

import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.talvalor.AppRunner;
import com.talvalor.ProtectApplication;
import com.talvalor.newotp.R;
import com.talvalor.ui.main.MainActivity;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class StartTest extends AppRunner {

    @Test
    public void splashShowsVersionThenMainSendsUnpairedUserToWelcome() {
        assertNotNull(app.getSystemService(NotificationManager.class)
                .getNotificationChannel(ProtectApplication.NOTIFICATION_CHANNEL_ID));
        SplashActivity splash = start(SplashActivity.class, new Intent(app, SplashActivity.class));
        assertEquals("Version 3.3.9", ((TextView) splash.findViewById(R.id.versionNumber)).getText().toString());

        run(Duration.ofSeconds(2));
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Starting MainActivity with the intent the splash issued, not a fresh one, keeps whatever
        // that intent carries.
        start(MainActivity.class, main);
        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
