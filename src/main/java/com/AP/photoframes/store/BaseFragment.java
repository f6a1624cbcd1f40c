package com.AP.photoframes.store;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: keeps the activity it is attached to and turns the options menu on.
 */
public class BaseFragment extends Fragment
{
    protected Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    // Attached to an activity and holding its views, so results may be shown.
    protected boolean isFragmentReady() {
        return isAdded() && getView() != null;
    }
}
