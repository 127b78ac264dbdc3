/*
 * Lets the user pick which of ten categories are active, storing each choice as a boolean
 * preference keyed cat1 to cat10 in the default SharedPreferences, where a missing key counts as
 * selected. onActivityCreated loads the preferences, then setDefaultStatus shows the check mark of
 * each selected row, then setListeners wires each row to toggle its key and check mark. Every
 * click that would turn a category off first consults getNbCategories, so the last selected
 * category cannot be turned off; a toast says at least one must be chosen instead.
 */
package com.syravan.fragments.welcome;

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

public class WelcomeCategoriesFragment extends Fragment {

    /**
     * Default SharedPreferences of the activity, set in onActivityCreated; every other method and
     * click handler reads it, so none of them may run before that call.
     */
    private SharedPreferences prefs;
    /**
     * Clickable row containers, looked up in setListeners; they are only referenced there, while
     * the check marks are found by id on each use.
     */
    private RelativeLayout cat1, cat2, cat3, cat4, cat5,
                           cat6, cat7, cat8, cat9, cat10;

    /**
     * Inflates with a null parent, so the layout root gets no container-based layout parameters
     * and is not attached here; the fragment framework attaches the returned view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_welcome_categories, null);
    }

    /**
     * Runs after onCreateView, so getView() already returns the inflated layout that the two
     * helpers search.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Must precede the two calls below, which both read prefs.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        setDefaultStatus();
        setListeners();
    }

    /**
     * Shows the check mark for every category whose key is true or absent; it never sets
     * INVISIBLE, so unselected rows keep the check visibility the layout declares. On a first run
     * with no keys stored, all ten marks are shown.
     */
    private void setDefaultStatus(){
        // The second argument of getBoolean is the default, so a key that was never written counts
        // as selected.
        if(prefs.getBoolean("cat1", true)){
            getView().findViewById(R.id.check1).setVisibility(View.VISIBLE);
        }

        if(prefs.getBoolean("cat2", true)){
            getView().findViewById(R.id.check2).setVisibility(View.VISIBLE);
        }

        if(prefs.getBoolean("cat3", true)){
            getView().findViewById(R.id.check3).setVisibility(View.VISIBLE);
        }

        if(prefs.getBoolean("cat4", true)){
            getView().findViewById(R.id.check4).setVisibility(View.VISIBLE);
        }

        if(prefs.getBoolean("cat5", true)){
            getView().findViewById(R.id.check5).setVisibility(View.VISIBLE);
        }

        if(prefs.getBoolean("cat6", true)){
            getView().findViewById(R.id.check6).setVisibility(View.VISIBLE);
        }

        if(prefs.getBoolean("cat7", true)){
            getView().findViewById(R.id.check7).setVisibility(View.VISIBLE);
        }

        if(prefs.getBoolean("cat8", true)){
            getView().findViewById(R.id.check8).setVisibility(View.VISIBLE);
        }

        if(prefs.getBoolean("cat9", true)){
            getView().findViewById(R.id.check9).setVisibility(View.VISIBLE);
        }

        if(prefs.getBoolean("cat10", true)){
            getView().findViewById(R.id.check10).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts selected categories by reading the same ten keys with the same default of true,
     * giving 0 to 10. Example: with only cat3 and cat7 stored as false, the other eight read true
     * or default to true and the result is 8.
     */
    private int getNbCategories(){
        int i = 0;

        if(prefs.getBoolean("cat1", true)){
            i++;
        }

        if(prefs.getBoolean("cat2", true)){
            i++;
        }

        if(prefs.getBoolean("cat3", true)){
            i++;
        }

        if(prefs.getBoolean("cat4", true)){
            i++;
        }

        if(prefs.getBoolean("cat5", true)){
            i++;
        }

        if(prefs.getBoolean("cat6", true)){
            i++;
        }

        if(prefs.getBoolean("cat7", true)){
            i++;
        }

        if(prefs.getBoolean("cat8", true)){
            i++;
        }

        if(prefs.getBoolean("cat9", true)){
            i++;
        }

        if(prefs.getBoolean("cat10", true)){
            i++;
        }
        return i;
    }

    /**
     * Looks up the ten rows and attaches one handler each; all ten handlers follow the same toggle
     * logic, differing only in the key catN and the view checkN they touch.
     */
    private void setListeners(){
        // Each id cat1 to cat10 must exist in fragment_welcome_categories as a RelativeLayout; a
        // missing id yields null and the setOnClickListener call below throws
        // NullPointerException, and another view type makes the cast throw ClassCastException.
        cat1 = (RelativeLayout)getView().findViewById(R.id.cat1);
        cat2 = (RelativeLayout)getView().findViewById(R.id.cat2);
        cat3 = (RelativeLayout)getView().findViewById(R.id.cat3);
        cat4 = (RelativeLayout)getView().findViewById(R.id.cat4);
        cat5 = (RelativeLayout)getView().findViewById(R.id.cat5);
        cat6 = (RelativeLayout)getView().findViewById(R.id.cat6);
        cat7 = (RelativeLayout)getView().findViewById(R.id.cat7);
        cat8 = (RelativeLayout)getView().findViewById(R.id.cat8);
        cat9 = (RelativeLayout)getView().findViewById(R.id.cat9);
        cat10 = (RelativeLayout)getView().findViewById(R.id.cat10);

        // Toggle for cat1. If selected, it is turned off only when another category is also
        // selected; otherwise nothing changes and a toast is shown. If unselected, it is turned
        // back on. Example: with only cat1 selected the count is 1, so tapping cat1 shows the
        // toast; tapping cat2 first selects it, raising the count to 2, after which tapping cat1
        // hides check1.
        cat1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(prefs.getBoolean("cat1", true)){
                    // The count includes cat1 itself here, so 1 means cat1 is the only selected
                    // one; through these handlers the count never falls below one.
                    if(getNbCategories() == 1){
                        // Click handlers already run on the UI thread, so runOnUiThread executes
                        // the Runnable immediately.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                // The message tells the user, in French, that at least one
                                // category must be selected.
                                Toast.makeText(getActivity(), "Vous devez s\u00e9l\u00e9ctionner au moins une cat\u00e9gorie.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    else{
                        // INVISIBLE rather than GONE keeps the mark's space in the layout, so the
                        // row does not shift.
                        getView().findViewById(R.id.check1).setVisibility(View.INVISIBLE);
                        // commit() updates the in-memory values before writing synchronously, so
                        // the next click's getBoolean and getNbCategories already see false.
                        prefs.edit().putBoolean("cat1", false).commit();
                    }
                }
                else{
                    // Re-selecting needs no count check, since adding a category can never leave
                    // zero selected.
                    getView().findViewById(R.id.check1).setVisibility(View.VISIBLE);
                    prefs.edit().putBoolean("cat1", true).commit();
                }
            }
        });

        // Same toggle as cat1, applied to key cat2 and view check2.
        cat2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(prefs.getBoolean("cat2", true)){
                    if(getNbCategories() == 1){
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getActivity(), "Vous devez s\u00e9l\u00e9ctionner au moins une cat\u00e9gorie.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    else{
                        getView().findViewById(R.id.check2).setVisibility(View.INVISIBLE);
                        prefs.edit().putBoolean("cat2", false).commit();
                    }
                }
                else{
                    getView().findViewById(R.id.check2).setVisibility(View.VISIBLE);
                    prefs.edit().putBoolean("cat2", true).commit();
                }
            }
        });

        // Same toggle as cat1, applied to key cat3 and view check3.
        cat3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(prefs.getBoolean("cat3", true)){
                    if(getNbCategories() == 1){
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getActivity(), "Vous devez s\u00e9l\u00e9ctionner au moins une cat\u00e9gorie.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    else{
                        getView().findViewById(R.id.check3).setVisibility(View.INVISIBLE);
                        prefs.edit().putBoolean("cat3", false).commit();
                    }
                }
                else{
                    getView().findViewById(R.id.check3).setVisibility(View.VISIBLE);
                    prefs.edit().putBoolean("cat3", true).commit();
                }
            }
        });

        // Same toggle as cat1, applied to key cat4 and view check4.
        cat4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(prefs.getBoolean("cat4", true)){
                    if(getNbCategories() == 1){
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getActivity(), "Vous devez s\u00e9l\u00e9ctionner au moins une cat\u00e9gorie.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    else{
                        getView().findViewById(R.id.check4).setVisibility(View.INVISIBLE);
                        prefs.edit().putBoolean("cat4", false).commit();
                    }
                }
                else{
                    getView().findViewById(R.id.check4).setVisibility(View.VISIBLE);
                    prefs.edit().putBoolean("cat4", true).commit();
                }
            }
        });

        // Same toggle as cat1, applied to key cat5 and view check5.
        cat5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(prefs.getBoolean("cat5", true)){
                    if(getNbCategories() == 1){
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getActivity(), "Vous devez s\u00e9l\u00e9ctionner au moins une cat\u00e9gorie.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    else{
                        getView().findViewById(R.id.check5).setVisibility(View.INVISIBLE);
                        prefs.edit().putBoolean("cat5", false).commit();
                    }
                }
                else{
                    getView().findViewById(R.id.check5).setVisibility(View.VISIBLE);
                    prefs.edit().putBoolean("cat5", true).commit();
                }
            }
        });

        // Same toggle as cat1, applied to key cat6 and view check6.
        cat6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(prefs.getBoolean("cat6", true)){
                    if(getNbCategories() == 1){
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getActivity(), "Vous devez s\u00e9l\u00e9ctionner au moins une cat\u00e9gorie.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    else{
                        getView().findViewById(R.id.check6).setVisibility(View.INVISIBLE);
                        prefs.edit().putBoolean("cat6", false).commit();
                    }
                }
                else{
                    getView().findViewById(R.id.check6).setVisibility(View.VISIBLE);
                    prefs.edit().putBoolean("cat6", true).commit();
                }
            }
        });

        // Same toggle as cat1, applied to key cat7 and view check7.
        cat7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(prefs.getBoolean("cat7", true)){
                    if(getNbCategories() == 1){
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getActivity(), "Vous devez s\u00e9l\u00e9ctionner au moins une cat\u00e9gorie.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    else{
                        getView().findViewById(R.id.check7).setVisibility(View.INVISIBLE);
                        prefs.edit().putBoolean("cat7", false).commit();
                    }
                }
                else{
                    getView().findViewById(R.id.check7).setVisibility(View.VISIBLE);
                    prefs.edit().putBoolean("cat7", true).commit();
                }
            }
        });

        // Same toggle as cat1, applied to key cat8 and view check8.
        cat8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(prefs.getBoolean("cat8", true)){
                    if(getNbCategories() == 1){
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getActivity(), "Vous devez s\u00e9l\u00e9ctionner au moins une cat\u00e9gorie.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    else{
                        getView().findViewById(R.id.check8).setVisibility(View.INVISIBLE);
                        prefs.edit().putBoolean("cat8", false).commit();
                    }
                }
                else{
                    getView().findViewById(R.id.check8).setVisibility(View.VISIBLE);
                    prefs.edit().putBoolean("cat8", true).commit();
                }
            }
        });

        // Same toggle as cat1, applied to key cat9 and view check9.
        cat9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(prefs.getBoolean("cat9", true)){
                    if(getNbCategories() == 1){
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getActivity(), "Vous devez s\u00e9l\u00e9ctionner au moins une cat\u00e9gorie.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    else{
                        getView().findViewById(R.id.check9).setVisibility(View.INVISIBLE);
                        prefs.edit().putBoolean("cat9", false).commit();
                    }
                }
                else{
                    getView().findViewById(R.id.check9).setVisibility(View.VISIBLE);
                    prefs.edit().putBoolean("cat9", true).commit();
                }
            }
        });

        // Last handler: the same toggle for key cat10 and view check10; the two-digit suffix
        // changes nothing in the logic.
        cat10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(prefs.getBoolean("cat10", true)){
                    if(getNbCategories() == 1){
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getActivity(), "Vous devez s\u00e9l\u00e9ctionner au moins une cat\u00e9gorie.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    else{
                        getView().findViewById(R.id.check10).setVisibility(View.INVISIBLE);
                        prefs.edit().putBoolean("cat10", false).commit();
                    }
                }
                else{
                    getView().findViewById(R.id.check10).setVisibility(View.VISIBLE);
                    prefs.edit().putBoolean("cat10", true).commit();
                }
            }
        });
    }
}
