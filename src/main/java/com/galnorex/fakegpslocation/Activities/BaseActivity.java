/*
 * Base activity that keeps an ad-free flag in private SharedPreferences and shows or hides the
 * banner to match.
 */
package com.galnorex.fakegpslocation.Activities;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;

public class BaseActivity extends AppCompatActivity {
    AdView mAdView;
    public boolean israted = false;

    /**
     * Subclasses must set mAdView before calling this; HomeActivity does so in onCreate.
     */
    public void showAddView() {
        if (isAdFree()) {
            mAdView.setVisibility(View.GONE);
        } else{
            mAdView.setVisibility(View.VISIBLE);
        }

    }
    public boolean isAdFree(){
        return getSharedPreferences("AdPreference",MODE_PRIVATE).getBoolean("AdFreeVersion",false);
    }

    public void setAdFree(boolean adfree){
        // commit writes to disk synchronously; its success result is ignored.
        getSharedPreferences("AdPreference",MODE_PRIVATE).edit().putBoolean("AdFreeVersion", adfree).commit();
    }
}
