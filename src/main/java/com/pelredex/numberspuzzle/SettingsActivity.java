package com.pelredex.numberspuzzle;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Sets the "difficulty" preference, the board's cell count, which MainActivity reads when it comes
 * back.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
