package com.talvalor.ui.info;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talvalor.newotp.R;

/**
 * Shows the page of the "infoLink" argument.
 */
public class InfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        WebView browser = view.findViewById(R.id.browser);
        // The local info page is given the app version as query parameters for its script.
        browser.getSettings().setJavaScriptEnabled(true);
        browser.loadUrl(getArguments().getString("infoLink"));
        return view;
    }
}
