/*
 * Shows ten category rows, each with a check image, and keeps them in step with the boolean
 * preferences "cat1" to "cat10" in the default shared preferences. A missing key counts as true,
 * so on a fresh install every category is selected. After the view exists, onActivityCreated reads
 * the preferences, shows the checks for the selected categories, then wires one click listener per
 * row. Each click flips the matching preference and check image, but refuses to turn off the only
 * category still selected. The preferences are shared with the rest of the app through the keys
 * alone.
 */
package com.syravan.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syravan.app.R;

/**
 * Both setDefaultStatus and setListeners call getView(), so they must run after onCreateView has
 * returned the layout, which is why they sit in onActivityCreated.
 */
public class CategoriesFragment extends Fragment {

	/**
	 * Default shared preferences of the host activity; set in onActivityCreated and read by every
	 * click listener.
	 */
	private SharedPreferences prefs;
	/**
	 * Clickable rows cat1 to cat10, looked up from the layout in setListeners and used only to
	 * attach listeners.
	 */
	private RelativeLayout cat1;
	private RelativeLayout cat2;
	private RelativeLayout cat3;
	private RelativeLayout cat4;
	private RelativeLayout cat5;
	private RelativeLayout cat6;
	private RelativeLayout cat7;
	private RelativeLayout cat8;
	private RelativeLayout cat9;
	private RelativeLayout cat10;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the view is not attached here; the fragment manager adds the
		// returned view to the container.
		return inflater.inflate(R.layout.fragment_categories, null);
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// on recupere les info utilisateurs pour recuperer les categories affichees
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The initial check state must be set before the listeners start flipping it, so both
		// agree with the stored preferences from the first click.
		setDefaultStatus();
		
		// listeners pour rendre les categories clickables
		setListeners();
		
	}
	
	
	// Définis les images de check en fonction des stockages dans les prefs
	private void setDefaultStatus() {
		// Only true preferences touch the view. A category stored as false keeps whatever
		// visibility the layout gives its check image. The default of true must stay the same
		// here, in getNbCategories and in the listeners, or the checks shown and the count would
		// disagree.
		if(prefs.getBoolean("cat1", true))getView().findViewById(R.id.check1).setVisibility(View.VISIBLE);
		if(prefs.getBoolean("cat2", true))getView().findViewById(R.id.check2).setVisibility(View.VISIBLE);
		if(prefs.getBoolean("cat3", true))getView().findViewById(R.id.check3).setVisibility(View.VISIBLE);
		if(prefs.getBoolean("cat4", true))getView().findViewById(R.id.check4).setVisibility(View.VISIBLE);
		if(prefs.getBoolean("cat5", true))getView().findViewById(R.id.check5).setVisibility(View.VISIBLE);
		if(prefs.getBoolean("cat6", true))getView().findViewById(R.id.check6).setVisibility(View.VISIBLE);
		if(prefs.getBoolean("cat7", true))getView().findViewById(R.id.check7).setVisibility(View.VISIBLE);
		if(prefs.getBoolean("cat8", true))getView().findViewById(R.id.check8).setVisibility(View.VISIBLE);
		if(prefs.getBoolean("cat9", true))getView().findViewById(R.id.check9).setVisibility(View.VISIBLE);
		if(prefs.getBoolean("cat10", true))getView().findViewById(R.id.check10).setVisibility(View.VISIBLE);
	}
	
	// recupere le nb de categories affichees et retourne le nombre d'entre elles
	private int getNbCategories(){
		// Counts the categories that are currently on, 0 to 10. Example: with nothing stored it
		// returns 10; with only "cat3" and "cat7" stored as false it returns 8.
		int nb = 0;
		if(prefs.getBoolean("cat1", true))nb++;
		if(prefs.getBoolean("cat2", true))nb++;
		if(prefs.getBoolean("cat3", true))nb++;
		if(prefs.getBoolean("cat4", true))nb++;
		if(prefs.getBoolean("cat5", true))nb++;
		if(prefs.getBoolean("cat6", true))nb++;
		if(prefs.getBoolean("cat7", true))nb++;
		if(prefs.getBoolean("cat8", true))nb++;
		if(prefs.getBoolean("cat9", true))nb++;
		if(prefs.getBoolean("cat10", true))nb++;
		
		return nb;
	}
	
	// Listen les evenements sur les categories
	private void setListeners() {
		
		// Each cast assumes the layout declares cat1 to cat10 as RelativeLayout rows; the check
		// images check1 to check10 are looked up again on each click instead of being kept in
		// fields.
		cat1 = (RelativeLayout) getView().findViewById(R.id.cat1);
		cat2 = (RelativeLayout) getView().findViewById(R.id.cat2);
		cat3 = (RelativeLayout) getView().findViewById(R.id.cat3);
		cat4 = (RelativeLayout) getView().findViewById(R.id.cat4);
		cat5 = (RelativeLayout) getView().findViewById(R.id.cat5);
		cat6 = (RelativeLayout) getView().findViewById(R.id.cat6);
		cat7 = (RelativeLayout) getView().findViewById(R.id.cat7);
		cat8 = (RelativeLayout) getView().findViewById(R.id.cat8);
		cat9 = (RelativeLayout) getView().findViewById(R.id.cat9);
		cat10 = (RelativeLayout) getView().findViewById(R.id.cat10);
		
		// si l'utilisateur clicke sur la categorie 1
		cat1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A true preference means the category is on and this click tries to turn it off;
				// otherwise the click turns it back on, which is always allowed.
				if (prefs.getBoolean("cat1", true)) {

					// on ne peut pas desactiver la derniere categorie affichee
					if (getNbCategories() == 1) {

						// onClick already runs on the UI thread, so runOnUiThread runs this toast
						// at once. Example: if only cat1 is on, the count is 1, the toast shows
						// and "cat1" stays true.
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getActivity(),
										"Vous devez séléctionner au moins une catégorie.",
										Toast.LENGTH_SHORT).show();
							}
						});

					} else {
						// The image is hidden and the preference written together, so
						// setDefaultStatus shows the same state the next time the view is built.
						getView().findViewById(R.id.check1).setVisibility(View.INVISIBLE);						
						prefs.edit().putBoolean("cat1", false).commit();
					}
				} else {
					// Turning a category on raises the count by one, for instance from 1 to 2,
					// which makes the previously sole category removable again.
					getView().findViewById(R.id.check1).setVisibility(View.VISIBLE);	
					prefs.edit().putBoolean("cat1", true).commit();
				}	
			}
		});

		// si l'utilisateur clicke sur la categorie 2
		cat2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same toggle as category 1, applied to the "cat2" key and the check2 image.
				if (prefs.getBoolean("cat2", true)) {

					// on ne peut pas desactiver la derniere categorie affichee
					if (getNbCategories() == 1) {

						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getActivity(),
										"Vous devez séléctionner au moins une catégorie.",
										Toast.LENGTH_SHORT).show();
							}
						});

					} else {
						getView().findViewById(R.id.check2).setVisibility(View.INVISIBLE);						
						prefs.edit().putBoolean("cat2", false).commit();
					}
				} else {
					getView().findViewById(R.id.check2).setVisibility(View.VISIBLE);	
					prefs.edit().putBoolean("cat2", true).commit();
				}	
			}
		});
		
		// si l'utilisateur clicke sur la categorie 3
		cat3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same toggle as category 1, applied to the "cat3" key and the check3 image.
				if (prefs.getBoolean("cat3", true)) {

					// on ne peut pas desactiver la derniere categorie affichee
					if (getNbCategories() == 1) {

						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getActivity(),
										"Vous devez séléctionner au moins une catégorie.",
										Toast.LENGTH_SHORT).show();
							}
						});

					} else {
						getView().findViewById(R.id.check3).setVisibility(View.INVISIBLE);						
						prefs.edit().putBoolean("cat3", false).commit();
					}
				} else {
					getView().findViewById(R.id.check3).setVisibility(View.VISIBLE);	
					prefs.edit().putBoolean("cat3", true).commit();
				}	
			}
		});
		
		// si l'utilisateur clicke sur la categorie 4
		cat4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same toggle as category 1, applied to the "cat4" key and the check4 image.
				if (prefs.getBoolean("cat4", true)) {

					// on ne peut pas desactiver la derniere categorie affichee
					if (getNbCategories() == 1) {

						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getActivity(),
										"Vous devez séléctionner au moins une catégorie.",
										Toast.LENGTH_SHORT).show();
							}
						});

					} else {
						getView().findViewById(R.id.check4).setVisibility(View.INVISIBLE);						
						prefs.edit().putBoolean("cat4", false).commit();
					}
				} else {
					getView().findViewById(R.id.check4).setVisibility(View.VISIBLE);	
					prefs.edit().putBoolean("cat4", true).commit();
				}	
			}
		});
		
		// si l'utilisateur clicke sur la categorie 5
		cat5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same toggle as category 1, applied to the "cat5" key and the check5 image.
				if (prefs.getBoolean("cat5", true)) {

					// on ne peut pas desactiver la derniere categorie affichee
					if (getNbCategories() == 1) {

						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getActivity(),
										"Vous devez séléctionner au moins une catégorie.",
										Toast.LENGTH_SHORT).show();
							}
						});

					} else {
						getView().findViewById(R.id.check5).setVisibility(View.INVISIBLE);						
						prefs.edit().putBoolean("cat5", false).commit();
					}
				} else {
					getView().findViewById(R.id.check5).setVisibility(View.VISIBLE);	
					prefs.edit().putBoolean("cat5", true).commit();
				}	
			}
		});
		
		// si l'utilisateur clicke sur la categorie 6
		cat6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same toggle as category 1, applied to the "cat6" key and the check6 image.
				if (prefs.getBoolean("cat6", true)) {

					// on ne peut pas desactiver la derniere categorie affichee
					if (getNbCategories() == 1) {

						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getActivity(),
										"Vous devez séléctionner au moins une catégorie.",
										Toast.LENGTH_SHORT).show();
							}
						});

					} else {
						getView().findViewById(R.id.check6).setVisibility(View.INVISIBLE);						
						prefs.edit().putBoolean("cat6", false).commit();
					}
				} else {
					getView().findViewById(R.id.check6).setVisibility(View.VISIBLE);	
					prefs.edit().putBoolean("cat6", true).commit();
				}	
			}
		});
		
		// si l'utilisateur clicke sur la categorie 7
		cat7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same toggle as category 1, applied to the "cat7" key and the check7 image.
				if (prefs.getBoolean("cat7", true)) {

					// on ne peut pas desactiver la derniere categorie affichee
					if (getNbCategories() == 1) {

						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getActivity(),
										"Vous devez séléctionner au moins une catégorie.",
										Toast.LENGTH_SHORT).show();
							}
						});

					} else {
						getView().findViewById(R.id.check7).setVisibility(View.INVISIBLE);						
						prefs.edit().putBoolean("cat7", false).commit();
					}
				} else {
					getView().findViewById(R.id.check7).setVisibility(View.VISIBLE);	
					prefs.edit().putBoolean("cat7", true).commit();
				}	
			}
		});
		
		// si l'utilisateur clicke sur la categorie 8
		cat8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same toggle as category 1, applied to the "cat8" key and the check8 image.
				if (prefs.getBoolean("cat8", true)) {

					// on ne peut pas desactiver la derniere categorie affichee
					if (getNbCategories() == 1) {

						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getActivity(),
										"Vous devez séléctionner au moins une catégorie.",
										Toast.LENGTH_SHORT).show();
							}
						});

					} else {
						getView().findViewById(R.id.check8).setVisibility(View.INVISIBLE);						
						prefs.edit().putBoolean("cat8", false).commit();
					}
				} else {
					getView().findViewById(R.id.check8).setVisibility(View.VISIBLE);	
					prefs.edit().putBoolean("cat8", true).commit();
				}	
			}
		});
		
		// si l'utilisateur clicke sur la categorie 9
		cat9.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same toggle as category 1, applied to the "cat9" key and the check9 image.
				if (prefs.getBoolean("cat9", true)) {

					// on ne peut pas desactiver la derniere categorie affichee
					if (getNbCategories() == 1) {

						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getActivity(),
										"Vous devez séléctionner au moins une catégorie.",
										Toast.LENGTH_SHORT).show();
							}
						});

					} else {
						getView().findViewById(R.id.check9).setVisibility(View.INVISIBLE);						
						prefs.edit().putBoolean("cat9", false).commit();
					}
				} else {
					getView().findViewById(R.id.check9).setVisibility(View.VISIBLE);	
					prefs.edit().putBoolean("cat9", true).commit();
				}	
			}
		});
		
		// si l'utilisateur clicke sur la categorie 10
		cat10.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same toggle as category 1, applied to the "cat10" key and the check10 image. A
				// new category needs a key here, a line in setDefaultStatus and a line in
				// getNbCategories.
				if (prefs.getBoolean("cat10", true)) {

					// on ne peut pas desactiver la derniere categorie affichee
					if (getNbCategories() == 1) {

						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getActivity(),
										"Vous devez séléctionner au moins une catégorie.",
										Toast.LENGTH_SHORT).show();
							}
						});

					} else {
						getView().findViewById(R.id.check10).setVisibility(View.INVISIBLE);						
						prefs.edit().putBoolean("cat10", false).commit();
					}
				} else {
					getView().findViewById(R.id.check10).setVisibility(View.VISIBLE);	
					prefs.edit().putBoolean("cat10", true).commit();
				}	
			}
		});
			
	}
}
