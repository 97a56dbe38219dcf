package com.talvalor.ui.security;

import android.support.v7.app.AppCompatActivity;

/**
 * Called back by Utils.getSecuritySettings once the device's security settings are stored.
 */
public interface OnPostGetSecurity {

    void postGetSecurity(AppCompatActivity activity);

    AppCompatActivity getActivity();
}
