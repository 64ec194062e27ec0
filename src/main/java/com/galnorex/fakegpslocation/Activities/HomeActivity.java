/*
 * Main screen that hosts the country and city fragments in frameContainer, starting with the
 * country list. Unless the app is ad-free, it loads a banner ad and pauses, resumes and destroys
 * it along with the activity. Activity results are forwarded to the fragment on screen. Back goes
 * from the city list to the country list, and from the country list it needs a second press within
 * two seconds to exit.
 */
package com.galnorex.fakegpslocation.Activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.galnorex.fakegpslocation.Activities.Fragments.CityFragment;
import com.galnorex.fakegpslocation.Activities.Fragments.CountryFragment;
import com.galnorex.fakegpslocation.R;

import java.util.Date;

public class HomeActivity extends BaseActivity {

    public Toolbar toolbar;
    public TextView txtToolbar;
    public ImageView imgBackToolbar, imgMapToolbar;
    private boolean isFirstBackClick = false;
    Fragment cFragment;
    /**
     * Timing state for the double-press exit; times are in milliseconds since the epoch.
     */
    private Date currentDate;
    private long startTime;
    private long endTime;
    private long difference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        txtToolbar = (TextView) findViewById(R.id.txtMapToolbar);
        imgBackToolbar = (ImageView) findViewById(R.id.imgBackToolbar);
        imgMapToolbar = (ImageView) findViewById(R.id.imgMapToolbar);
        mAdView = (AdView) findViewById(R.id.adview);
        // Ads are initialized and requested only when not ad-free; showAddView below sets
        // visibility in either case.
        if(!isAdFree()) {
            MobileAds.initialize(getApplicationContext(), getString(R.string.admob_applicationID));
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        cFragment = new CountryFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.frameContainer, cFragment).commit();
        // Must come after mAdView is assigned, as showAddView uses it.
        showAddView();
    }


    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Results go to the fragment on screen, which may be a CountryFragment made after onCreate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        getFragmentManager().findFragmentById(R.id.frameContainer).onActivityResult(requestCode, resultCode, data);
    }




    @Override
    public void onBackPressed() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.frameContainer);
        // Fragment swaps are never put on the back stack, so this manual swap is what returns to
        // the country list.
        if (fragment instanceof CityFragment) {
            CountryFragment countryFragment = new CountryFragment();
            getFragmentManager().beginTransaction()
                    .replace(R.id.frameContainer, countryFragment)
                    .commit();
        } else {
            // The first press records the time and arms the flag; the app stays open.
            if (!isFirstBackClick){
                currentDate=new Date();
                startTime=currentDate.getTime();
                isFirstBackClick=true;
                Toast.makeText(getApplicationContext(),getString(R.string.press_again_to_exit_app), Toast.LENGTH_SHORT).show();
            }else{
                currentDate=new Date();
                endTime=currentDate.getTime();
                // Integer division in the check below means 1999 ms gives 1 and exits, while 2000
                // ms gives 2 and does not.
                difference=endTime-startTime;
                isFirstBackClick=false;
                // Exit only when the second press comes within two seconds; a later one counts as
                // a new first press.
                if(difference/1000 < 2){
                    super.onBackPressed();
                }else{
                    // The late press becomes the new first press and starts a fresh window.
                    startTime=endTime;
                    isFirstBackClick=true;
                    Toast.makeText(getApplicationContext(),getString(R.string.press_again_to_exit_app), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
