/*
 * Starts the store screen: it creates the ad manager, gives DownloadHelper the application context
 * and, on a first creation only, puts a StoreFragment into the content view with the launching
 * intent's itemType as its argument; other code reaches the ad manager through getAdManager.
 */
package com.AP.photoframes.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.AP.photoframes.store.StoreFragment;
import com.AP.photoframes.utils.AdManager;

import dauroi.photoeditor.utils.DownloadHelper;

/**
 * The launcher: owns the interstitial AdManager and shows the store, starting on the tab named by
 * the launching intent's "itemType".
 */
public class AdsFragmentActivity extends AppCompatActivity
{
    private AdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.adManager = new AdManager(this);
        DownloadHelper.getInstance().setContext(getApplicationContext());

        // A re-created activity gets its fragment back from the fragment manager, so adding one
        // again would stack a second store over it.
        if(savedInstanceState == null) {
            StoreFragment fragment = new StoreFragment();
            Bundle args = new Bundle();
            args.putString("itemType", getIntent().getStringExtra("itemType"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    public AdManager getAdManager() {
        return this.adManager;
    }
}
