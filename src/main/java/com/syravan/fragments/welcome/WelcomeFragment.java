package com.syravan.fragments.welcome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syravan.app.R;

/** First page of the wizard; its "Suivant" button calls WelcomeActivity.suivant. */
public class WelcomeFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false: the view is returned here and the container adds it itself.
		return inflater.inflate(R.layout.fragment_welcome, container, false);
	}
}
