package com.syravan.app;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** The settings of R.xml.preference; its last entry opens LicencesActivity. */
public class PreferencesActivity extends PreferenceActivity {

	/**
	 * addPreferencesFromResource is deprecated on PreferenceActivity; the suppression covers only
	 * that call.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference);
	}
}
