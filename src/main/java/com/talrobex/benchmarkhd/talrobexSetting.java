/*
 * Shows the settings screen and validates its battery temperature threshold preference,
 * "bat_temperature", which defaults to "45". From Honeycomb on, PrefsFragment loads the
 * preferences; on older releases the activity loads them itself and puts a PreferenceHead with a
 * back button at the top. Both paths wire the same three listeners. A change listener updates the
 * summary and broadcasts a refresh, and key and text listeners keep the dialog's positive button
 * enabled only for a whole number from 1 to 99. The logic is written twice, so a change to one
 * path must be repeated in the other.
 */
package com.talrobex.benchmarkhd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class talrobexSetting extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments and getFragmentManager need API 11, hence the NewApi suppression; older
        // devices take the deprecated branch below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new PrefsFragment())
                .commit();
        } else {
            @SuppressWarnings("deprecation")
            final
            PreferenceScreen pref;
            // The screen must be loaded first, because getPreferenceScreen and findPreference find
            // nothing before it.
            addPreferencesFromResource(R.xml.layout_setting);
            pref = getPreferenceScreen();
            // Order 0 places the header ahead of the XML preferences; its back button closes the
            // activity.
            PreferenceHead head = new PreferenceHead(this);
            head.setOnBackButtonClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            head.setOrder(0);
            pref.addPreference(head);
            
            // Read once for the initial summary; after a change, the summary comes from the
            // listener's new value instead.
            final String battemperaturevalue = PreferenceManager.getDefaultSharedPreferences(this).getString("bat_temperature", "45");
            final EditTextPreference battemperature = (EditTextPreference) findPreference("bat_temperature");
            battemperature.setSummary(String.format(getString(R.string.setting_current_temperature_threshold), battemperaturevalue));
            // Returning true lets the preference store the new value. The summary shows the parsed
            // number, and the broadcast tells receivers of the refresh action that the threshold
            // changed.
            battemperature.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
    
                @Override
                public boolean onPreferenceChange(Preference preference,
                        Object newValue) {
                    // Stays 0 when the text is not a whole number, so the summary shows 0 instead
                    // of an exception being thrown.
                    int battemp = 0;
                    try {
                        battemp = Integer.parseInt(newValue.toString());
                    } catch (NumberFormatException e) {}
                    preference.setSummary(String.format(getString(R.string.setting_current_temperature_threshold), Integer.toString(battemp)));
                    Intent intent = new Intent("talrobex.benchmarkhd.refresh", null);
                    sendBroadcast(intent);
                    return true;
                }
            });
            EditText editText = battemperature.getEditText();
            // Runs on key events before the EditText handles the key, so it judges the text as it
            // stood then; returning false lets the key still reach the field. Before the dialog is
            // shown, getDialog gives nothing that passes the instanceof test, and the check is
            // skipped.
            editText.setOnKeyListener(new View.OnKeyListener() {
                
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    EditText e = (EditText) v;
                    Dialog d = battemperature.getDialog();
                    if(d instanceof AlertDialog) {
                        Button b = ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE);
                        int battemp = 0;
                        try {
                            battemp = Integer.parseInt(e.getText().toString());
                        } catch (NumberFormatException e1) {}
                        // Both bounds are exclusive: 0 and below, or 100 and above, disable the
                        // positive button, so only 1 to 99 can be saved.
                        if(battemp <= 0) {
                            d.setTitle(getString(R.string.setting_temperature_threshold_0));
                            b.setEnabled(false);
                        }else if(battemp >= 100) {
                            d.setTitle(getString(R.string.setting_temperature_threshold_100));
                            b.setEnabled(false);
                        }else {
                            d.setTitle(getString(R.string.setting_temperature_threshold_normal));
                            b.setEnabled(true);
                        }
                        
                    }
                    return false;
                }
            });
            
            // Re-checks the dialog after every edit, which covers input that arrives without key
            // events.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void afterTextChanged(Editable s) {
                    Dialog d = battemperature.getDialog();
                    if(d instanceof AlertDialog) {
                        Button b = ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE);
                        int battemp = 0;
                        try {
                            battemp = Integer.parseInt(s.toString());
                        } catch (NumberFormatException e) {}
                        // Converting the number back to text catches input that parseInt rejects
                        // or rewrites. "045" parses to 45, but "45" is shorter; "abc" and ""
                        // become 0, whose text "0" differs in length. Both of these disable the
                        // button. "-5" keeps its length and falls into the 0 branch.
                        if(Integer.toString(battemp).length() == s.toString().length()) {
                            if(battemp <= 0) {
                                d.setTitle(getString(R.string.setting_temperature_threshold_0));
                                b.setEnabled(false);
                            }else if(battemp >= 100) {
                                d.setTitle(getString(R.string.setting_temperature_threshold_100));
                                b.setEnabled(false);
                            }else {
                                d.setTitle(getString(R.string.setting_temperature_threshold_normal));
                                b.setEnabled(true);
                            }
                        }else {
                            // Malformed text keeps the normal title but still blocks saving.
                            d.setTitle(getString(R.string.setting_temperature_threshold_normal));
                            b.setEnabled(false);
                        }
                        
                    }
                }
            });
            
        }
    }
    /**
     * Fragment version of the same settings, used from Honeycomb on; it adds no PreferenceHead.
     */
    public static class PrefsFragment extends PreferenceFragment  {
        /**
         * Set in onAttach, which the fragment lifecycle runs before onCreate and onViewCreated, so
         * it is non-null when the code below uses it.
         */
        Activity prefActivity;
        @SuppressLint("NewApi")
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.layout_setting);
        }
        
        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            prefActivity = activity;
        }
        
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Preferences were added in onCreate, so findPreference can resolve bat_temperature
            // here; from this point the logic mirrors the activity's pre-Honeycomb branch.
            final String battemperaturevalue = PreferenceManager.getDefaultSharedPreferences(prefActivity).getString("bat_temperature", "45");
            final EditTextPreference battemperature = (EditTextPreference) findPreference("bat_temperature");
            battemperature.setSummary(String.format(getString(R.string.setting_current_temperature_threshold), battemperaturevalue));
            battemperature.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
    
                @Override
                public boolean onPreferenceChange(Preference preference,
                        Object newValue) {
                    int battemp = 0;
                    try {
                        battemp = Integer.parseInt(newValue.toString());
                    } catch (NumberFormatException e) {}
                    preference.setSummary(String.format(getString(R.string.setting_current_temperature_threshold), Integer.toString(battemp)));
                    Intent intent = new Intent("talrobex.benchmarkhd.refresh", null);
                    // The refresh is sent through the attached activity, since the fragment itself
                    // has no sendBroadcast.
                    prefActivity.sendBroadcast(intent);
                    return true;
                }
            });
            EditText editText = battemperature.getEditText();
            editText.setOnKeyListener(new View.OnKeyListener() {
                
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    EditText e = (EditText) v;
                    Dialog d = battemperature.getDialog();
                    if(d instanceof AlertDialog) {
                        Button b = ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE);
                        int battemp = 0;
                        try {
                            battemp = Integer.parseInt(e.getText().toString());
                        } catch (NumberFormatException e1) {}
                        // Same exclusive 1 to 99 rule as the activity branch.
                        if(battemp <= 0) {
                            d.setTitle(getString(R.string.setting_temperature_threshold_0));
                            b.setEnabled(false);
                        }else if(battemp >= 100) {
                            d.setTitle(getString(R.string.setting_temperature_threshold_100));
                            b.setEnabled(false);
                        }else {
                            d.setTitle(getString(R.string.setting_temperature_threshold_normal));
                            b.setEnabled(true);
                        }
                        
                    }
                    return false;
                }
            });
            
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void afterTextChanged(Editable s) {
                    Dialog d = battemperature.getDialog();
                    if(d instanceof AlertDialog) {
                        Button b = ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE);
                        int battemp = 0;
                        try {
                            battemp = Integer.parseInt(s.toString());
                        } catch (NumberFormatException e) {}
                        // Same length check as the activity branch: any text whose parsed number
                        // prints differently, such as "007" or "+5", leaves the button disabled.
                        if(Integer.toString(battemp).length() == s.toString().length()) {
                            if(battemp <= 0) {
                                d.setTitle(getString(R.string.setting_temperature_threshold_0));
                                b.setEnabled(false);
                            }else if(battemp >= 100) {
                                d.setTitle(getString(R.string.setting_temperature_threshold_100));
                                b.setEnabled(false);
                            }else {
                                d.setTitle(getString(R.string.setting_temperature_threshold_normal));
                                b.setEnabled(true);
                            }
                        }else {
                            d.setTitle(getString(R.string.setting_temperature_threshold_normal));
                            b.setEnabled(false);
                        }
                        
                    }
                }
            });
            
        }
    }
}
