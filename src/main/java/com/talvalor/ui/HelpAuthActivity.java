/*
 * Shows one of two help texts, QR or manual entry, chosen by an int extra under
 * HELP_ACTIVITY_TYPE_FIELD, and sets up a custom action bar whose title matches the chosen text. A
 * missing or unknown extra records an ACTIVITY_CLOSE action and calls finish, but the rest of
 * onCreate still runs, leaving the title empty. The action bar's home button behaves like back.
 */
package com.talvalor.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvalor.ProtectApplication;
import com.talvalor.data.analytics.Action;
import com.talvalor.newotp.R;
import com.talvalor.ui.base.OneLoginActivity;

public class HelpAuthActivity extends OneLoginActivity {

    /**
     * Extra key callers use to pick the help type; its values are the two constants below.
     */
    public static final String HELP_ACTIVITY_TYPE_FIELD = "activity";
    public static final int HELP_ACTIVITY_TYPE_QR = 1;
    public static final int HELP_ACTIVITY_TYPE_MANUAL_ENTRY = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_authentication);
        // Stays empty when no known help type is given, so the action bar title is blank in that
        // case.
        String actionBarTitleStr = "";
        TextView helpAuth = findViewById(R.id.help_4_text);
        Intent intent = getIntent();
        if (intent.hasExtra(HELP_ACTIVITY_TYPE_FIELD)) {
            // The default 0 matches neither case, so a non-int or absent value falls through to
            // default.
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
                    // finish does not return from onCreate; the action bar setup below still runs
                    // before the activity closes.
                    this.finish();
            }
        } else {
            ProtectApplication.registerAction(Action.ACTIVITY_CLOSE, getLocalClassName());
            // Same close path as the default case, for an intent with no help type extra at all.
            this.finish();
        }

        getSupportActionBar().setCustomView(R.layout.actionbar_custom_view);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.main_dark_color)));


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        TextView textView = findViewById(R.id.actionBarLogo);
        textView.setText(actionBarTitleStr);

        LinearLayout.LayoutParams actionBarTitleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        actionBarTitleParams.gravity = Gravity.LEFT;

        float density = getResources().getDisplayMetrics().density;
        // Converts 15 dp to pixels; at density 2.0 this gives a 30-pixel left margin.
        actionBarTitleParams.leftMargin = (int) (15 * density);

        textView.setGravity(Gravity.START);

        textView.setLayoutParams(actionBarTitleParams);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        switch (item.getItemId()) {
            // The up arrow in the action bar is handled as a back press rather than navigating to
            // a parent.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

}
