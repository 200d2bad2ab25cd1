/*
 * Fragment whose view is an empty FrameLayout titled from the shopping-cart string resource, and
 * whose onBackPressed always returns false. Its static lookup turns a location id into a name by
 * reading the diningTableLocations list in the shared State, which holds whatever the last
 * dining-table load stored there.
 */
package com.example.bbc.ipos.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.example.bbc.dataModels.DiningTableLocation;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.State;

public class ShoppingCartFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.GeneralShoppingCart);
        return new FrameLayout(getActivity());
    }

    public boolean onBackPressed() {
        return false;
    }

    /** Name of the dining-table location with this id from the loaded locations, or "" when unknown. */
    public static String getDiningTableLocationNameById(int diningTableLocationId) {
        // Linear scan in list order in which the first matching id wins, so if two locations share
        // an id the earlier one's name is returned.
        for (DiningTableLocation location : State.Instance.diningTableLocations) {
            if (location.DiningTableLocationId == diningTableLocationId) {
                return location.Name;
            }
        }
        return "";
    }
}
