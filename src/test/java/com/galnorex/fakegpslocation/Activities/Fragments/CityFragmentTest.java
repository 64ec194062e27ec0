/*
 * Checks the city list that CityFragment shows for a country, its search, the ways back to the
 * countries, and what picking a city stores. openFrance opens the home screen, taps the first
 * country row, France, and waits until the container no longer holds CountryFragment and the list
 * has an adapter. City picks are resolved through NamedGeocoderShadow, whose registered names
 * decide which place, if any, is stored before the map is started.
 */
package com.galnorex.fakegpslocation.Activities.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnorex.fakegpslocation.Activities.App;
import com.galnorex.fakegpslocation.Activities.AppTest;
import com.galnorex.fakegpslocation.Activities.HomeActivity;
import com.galnorex.fakegpslocation.Activities.MapActivity;
import com.galnorex.fakegpslocation.Activities.Models.Place;
import com.galnorex.fakegpslocation.R;
import com.galnorex.fakegpslocation.standin.NamedGeocoderShadow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A country's city list, and picking a city. */
@RunWith(RobolectricTestRunner.class)
public class CityFragmentTest {
    private HomeActivity home;

    @Before
    public void openFrance() throws InterruptedException {
        home = AppTest.home();
        // Row 0 is France, the first country read from the database.
        row(0).performClick();
        // waitFor gives up after 5 s without failing, so a city list that never appears shows up
        // as a failed assertion in the test.
        AppTest.waitFor(() -> !showsCountries() && list().getAdapter() != null);
        // Runs what is still queued on the main thread before the rows are looked up.
        AppTest.idle(0);
    }

    /**
     * Countries and cities share this RecyclerView; which one it shows depends on the fragment in
     * frameContainer.
     */
    private RecyclerView list() {
        return home.findViewById(R.id.recyclerCountry);
    }

    private View row(int position) {
        // Gives null for a row that is not laid out.
        return list().getLayoutManager().findViewByPosition(position);
    }

    private String rowName(int position) {
        return ((TextView) row(position).findViewById(R.id.txtItemName)).getText().toString();
    }

    private boolean showsCountries() {
        // Uses the platform FragmentManager, the one these fragments are added to.
        return home.getFragmentManager().findFragmentById(R.id.frameContainer) instanceof CountryFragment;
    }

    @Test
    public void countryShowsItsCitiesWithSearchAndBackReturns() {
        assertTrue(home.getFragmentManager().findFragmentById(R.id.frameContainer) instanceof CityFragment);
        assertEquals("France", home.txtToolbar.getText().toString());
        assertEquals(View.VISIBLE, home.imgBackToolbar.getVisibility());
        // France's four cities, the same ones MyDatabaseTest reads.
        assertEquals(4, list().getAdapter().getItemCount());
        assertEquals("Paris", rowName(0));

        home.findViewById(R.id.search_rel).performClick();
        EditText search = home.findViewById(R.id.edtSearchSec);
        search.setText("ar");
        assertEquals(2, list().getAdapter().getItemCount()); // Paris, Marseille
        // Unlike the country search, which drops to zero rows, a city search with no match leaves
        // the last filtered rows in place.
        search.setText("zz"); // no match keeps the rows
        assertEquals(2, list().getAdapter().getItemCount());

        home.imgBackToolbar.performClick();
        AppTest.idle(0);
        assertTrue(showsCountries());
        // Going back also restores the home title in the toolbar.
        assertEquals(home.getString(R.string.select_location), home.txtToolbar.getText().toString());

        // Opens a country again to check that the system back button returns as well.
        row(1).performClick();
        AppTest.idle(0);
        home.onBackPressed();
        AppTest.idle(0);
        assertTrue(showsCountries());
    }

    @Test
    public void pickingACityStoresItsPlaceAndOpensTheMap() {
        // A bare "Paris" entry is registered too, so the test shows that the stored place is the
        // one found as "Paris, France".
        NamedGeocoderShadow.addAddress("Paris", 33.6609, -95.5555); // Paris, Texas
        NamedGeocoderShadow.addAddress("Paris, France", 48.8566, 2.3522);
        row(0).performClick();
        // Index 0, since nothing was stored before this pick.
        Place place = ((App) home.getApplication()).arrayPlace.get(0);
        assertEquals("Paris, France", place.namePlace);
        assertEquals(48.8566, place.latitude, 1e-9);
        assertEquals(2.3522, place.longitude, 1e-9);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void cityTheGeocoderCannotPlaceStoresNothing() {
        // Row 3 is Nice; with no address registered for it, the geocoder finds nothing.
        row(3).performClick(); // Nice: no address
        assertEquals(home.getString(R.string.no_location_found), ShadowToast.getTextOfLatestToast());
        assertTrue(((App) home.getApplication()).arrayPlace.isEmpty());
        // The map is not started without a location.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
