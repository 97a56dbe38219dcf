/*
 * Fragment with three buttons, each calling openView with its type constant. openView records a
 * click event and replaces the content area with an InfoFragment whose "infoLink" argument points
 * at the instruction, terms or privacy page. Unlike InfoActivity's About tab, the instruction page
 * opens here without version parameters.
 */
package com.talvalor.ui.info;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talvalor.ProtectApplication;
import com.talvalor.data.analytics.Action;
import com.talvalor.newotp.R;

/**
 * Shows buttons that open the instruction, terms and privacy pages
 */
public class TabFragment extends Fragment {

    /**
     * Type codes passed from the button listeners to openView; only 1 to 3 build a fragment.
     */
    private static final int INSTRUCTION = 1;
    private static final int TERMS = 2;
    private static final int PRIVACY = 3;
    private static final String termsInfoLink = "https://www.vendor.example/mobile/terms/";
    private static final String privacyInfoLink = "https://vendor.example/mobile/privacy/";
    private static final String instructionInfoLink = "file:///android_asset/info.html";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_tab, container, false);
        Button instructViewTab = view.findViewById(R.id.list_view_instruct);
        Button termsViewTab = view.findViewById(R.id.grid_view_terms);
        Button privacyViewTab = view.findViewById(R.id.grid_view_privacy);

        instructViewTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openView(INSTRUCTION);
            }
        });
        termsViewTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openView(TERMS);
            }
        });
        privacyViewTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openView(PRIVACY);
            }
        });
        return view;
    }


    /**
     * Public, so a host can open a page directly with a type code, e.g. openView(2) records TERMS
     * and shows the terms page.
     */
    public void openView(int type) {

        Fragment infoFragment = null;
        // This is the manager holding this fragment, so the page replaces whatever is in
        // fragment_content in the host's layout rather than inside this fragment.
        android.support.v4.app.FragmentManager fm = getFragmentManager();
        Bundle bundleLinks = new Bundle();

        switch (type) {

            case INSTRUCTION:
                ProtectApplication.registerAction(Action.CLICK, "INSTRUCTION");
                infoFragment = new InfoFragment();
                setBundleLinks(bundleLinks, infoFragment, instructionInfoLink);
                break;

            case TERMS:
                ProtectApplication.registerAction(Action.CLICK, "TERMS");
                infoFragment = new InfoFragment();
                setBundleLinks(bundleLinks, infoFragment, termsInfoLink);
                break;

            case PRIVACY:
                ProtectApplication.registerAction(Action.CLICK, "PRIVACY");
                infoFragment = new InfoFragment();
                setBundleLinks(bundleLinks, infoFragment, privacyInfoLink);
                break;

            default:
                break;
        }

        if (fm != null) {
            // The commit runs asynchronously, and committing after the host has saved its state
            // throws.
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment_content, infoFragment);
            ft.commit();
        }
    }

    /**
     * Uses the same key as InfoActivity's copy, so both screens hand InfoFragment its link the
     * same way.
     */
    private void setBundleLinks(Bundle bundleLinks, Fragment infoFragment, String infoLink) {
        bundleLinks.putString("infoLink", infoLink);
        infoFragment.setArguments(bundleLinks);
    }
}
