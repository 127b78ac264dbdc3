package com.syravan.app;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

/**
 * Sign-in stand-in: the app's server names no sign-in endpoint, so this screen's one button
 * stores the same temporary api_key that WelcomeActivity stores, then returns.
 */
public class LoginActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle("Connexion");
		Button login = new Button(this);
		login.setText("Se connecter");
		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
						.putString("api_key", "bientot").commit();
				finish();
			}
		});
		setContentView(login);
	}
}
