/*
 * Preference screen for choosing a protocol, subdomain and domain from lists and for typing a URL,
 * loaded from the pref_url_testing XML. onCreate looks up the four preferences by key and shows
 * each list's current entry as its summary. It then attaches a change listener to each preference
 * that copies the new value into that preference's summary.
 */
package com.talvalor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.talvalor.newotp.R;
import com.talvalor.ui.main.MainActivity;

public class UrlTestingActivity extends PreferenceActivity {

    private ListPreference protocol;
    private ListPreference subdomain;
    private ListPreference domain;
    private EditTextPreference editTextUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findPreference calls, which return null for keys not present in the
        // loaded resource; every later step dereferences these fields.
        addPreferencesFromResource(R.xml.pref_url_testing);

        protocol = (ListPreference) findPreference("protocol");
        subdomain = (ListPreference) findPreference("subdomain");
        domain = (ListPreference) findPreference("domain");
        editTextUrl = (EditTextPreference) findPreference("url");

        setSummaryForSelectedItems();
        setProtocolListener();
        setSubDomainListener();
        setDomainListener();
        setTextBoxForUrl();

        String selectedUrlString = protocol.toString() + subdomain.toString() + domain.toString();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("protocol", 1);
        intent.putExtra("subdomain", 1);
        intent.putExtra("domain", 1);
    }

    private void setSummaryForSelectedItems() {
        // getEntry gives the label of the stored value, or null when no value is stored yet, which
        // leaves the summary empty.
        protocol.setSummary(protocol.getEntry());
        subdomain.setSummary(subdomain.getEntry());
        domain.setSummary(domain.getEntry());
    }

    private void setProtocolListener() {
        protocol.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object protocolObject) {
                // For a ListPreference the new value is the entry value, not its label, so after a
                // change the summary can differ from what setSummaryForSelectedItems showed for
                // the same choice. Returning true lets the preference store the value.
                preference.setSummary(protocolObject.toString());
                return true;
            }
        });
    }

    private void setDomainListener() {
        domain.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object domainObject) {
                preference.setSummary(domainObject.toString());
                return true;
            }
        });
    }

    private void setSubDomainListener() {
        subdomain.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object subdomainObject) {
                preference.setSummary(subdomainObject.toString());
                return true;
            }
        });
    }

    private void setTextBoxForUrl() {
        editTextUrl.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object urlObject) {
                // Shows the typed text; returning true saves it.
                preference.setSummary(urlObject.toString());
                return true;
            }
        });
    }
}
