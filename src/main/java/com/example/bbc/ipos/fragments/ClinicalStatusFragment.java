/*
 * Fragment whose view is an empty FrameLayout and which titles the host activity "Clinical status"
 * each time that view is created.
 */
package com.example.bbc.ipos.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ClinicalStatusFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("Clinical status");
        return new FrameLayout(getActivity());
    }
}
