/*
 * Fragment whose view is an empty FrameLayout and which titles the host activity "Contacts" each
 * time that view is created. Its public searchView field is not assigned here, handleIntent
 * ignores the intent it gets, and onBackPressed always returns false.
 */
package com.example.bbc.ipos.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;

public class ContactsFragment extends Fragment {
    public SearchView searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("Contacts");
        return new FrameLayout(getActivity());
    }

    public void handleIntent(Intent intent) {
    }

    public boolean onBackPressed() {
        return false;
    }
}
