/*
 * Shows one help page whose body text and action bar title depend on an int extra sent by the
 * opening screen. A QR value or a manual entry value selects matching strings. A missing or
 * unrecognized value records an activity-close event and finishes the activity. The action bar
 * setup below the switch still runs in every case, with an empty title when the screen is closing.
 */
package com.talvalor.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvalor.data.analytics.Action;
import com.talvalor.ProtectApplication;
import com.talvalor.newotp.R;

public class HelpAuthActivity extends OneLoginActivity {
    /**
     * Public so callers such as ManualEntryActivity can build the launch intent with the same key
     * and type values.
     */
    public static final String HELP_ACTIVITY_TYPE_FIELD = "activity";
    public static final int HELP_ACTIVITY_TYPE_QR = 1;
    public static final int HELP_ACTIVITY_TYPE_MANUAL_ENTRY = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_authentication);

        String actionBarTitleStr = "";

        TextView helpAuth = findViewById(R.id.help_4_text);

        Intent intent = getIntent();
        if(intent.hasExtra(HELP_ACTIVITY_TYPE_FIELD)) {
            // The fallback 0 matches neither case, so an extra of the wrong type or value ends in
            // the default branch.
            int helpType = intent.getIntExtra(HELP_ACTIVITY_TYPE_FIELD, 0);
            switch (helpType) {
                case HELP_ACTIVITY_TYPE_QR:
                    helpAuth.setText(R.string.qr_help_str);
                    actionBarTitleStr = getString(R.string.qr_help_bar);
                    break;
                case HELP_ACTIVITY_TYPE_MANUAL_ENTRY:
                    helpAuth.setText(R.string.manual_entry_help_str);
                    actionBarTitleStr = getString(R.string.manual_help_bar);
                    break;
                default:
                    ProtectApplication.registerAction(Action.ACTIVITY_CLOSE, getLocalClassName());
                    // finish() only schedules the close and does not return from onCreate, so the
                    // action bar code below still executes on this path.
                    finish();
                    break;
            }
        } else {
            ProtectApplication.registerAction(Action.ACTIVITY_CLOSE, getLocalClassName());
            finish();
        }

        getSupportActionBar().setCustomView(R.layout.actionbar_custom_view);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.main_dark_color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        TextView textView = findViewById(R.id.actionBarLogo);
        // Stays the empty string when the activity is finishing, so the title view is blank
        // instead of null.
        textView.setText(actionBarTitleStr);
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        lp.gravity = Gravity.LEFT;
        float density = getResources().getDisplayMetrics().density;
        // 15 dp expressed in pixels, for example 45 px at density 3.0.
        lp.leftMargin = (int) (density * 15);
        textView.setGravity(Gravity.START);
        textView.setLayoutParams(lp);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The up arrow is routed through onBackPressed, so it behaves like the hardware back
            // key.
            case android.R.id.home: onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
