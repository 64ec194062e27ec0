/*
 * Checks the explore feature against a local PlacesServer started on a free port for each test,
 * whose URL is put in a system property and removed afterwards. explore drives the map's popup and
 * waits until the nearby names change. search runs GooglePlacesReadTask directly and waits until
 * it has finished. The tests cover a category list and tapping a row, a map with no stored place,
 * and the order, empty and failed answers.
 */
package com.galnorex.fakegpslocation.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.galnorex.fakegpslocation.Activities.Models.Place;
import com.galnorex.fakegpslocation.Activities.NearbyPlacesUtils.GooglePlacesReadTask;
import com.galnorex.fakegpslocation.R;
import com.galnorex.fakegpslocation.standin.PlacesServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Nearby places by category, from the Places stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ExploreNearbyTest {
    /**
     * Set for each test so that nearby requests reach the local server started here.
     */
    private static final String SETTING = "places.nearbysearch.url";
    private HttpServer server;
    private String url;
    private App app;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; the actual port is read back from the server's
        // address.
        server = PlacesServer.start(0);
        // Ends with "?" so that a query such as "location=…&radius=…&types=…" can be appended
        // directly.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + PlacesServer.PATH + "?";
        System.setProperty(SETTING, url);
        app = App.getInstance();
    }

    @After
    public void stopServer() {
        // Cleared so that no later test class picks up a URL to a stopped server.
        System.clearProperty(SETTING);
        server.stop(0);
    }

    private MapActivity mapAt(String name, double latitude, double longitude) {
        // The place has to be stored before the map opens, so the map has a location to search
        // around.
        app.addMapPlace(new Place(name, latitude, longitude));
        return AppTest.map();
    }

    /** Chooses a category in the explore popup, then waits for the answer and the list. */
    private ListView explore(MapActivity map, int category) throws InterruptedException {
        // A copy, because the task clears and refills the same list, so a kept reference would
        // always equal the new contents.
        List<?> before = new ArrayList<>(app.arrayNearbyPlaces);
        map.findViewById(R.id.exploreLinear).performClick();
        map.popupWindow.getContentView().findViewById(category).performClick();
        // Waits for a non-empty list that differs from the one before, so an earlier search's
        // names don't end the wait; waitFor gives up silently after 5 s and the assertions that
        // follow then fail.
        AppTest.waitFor(() -> !app.arrayNearbyPlaces.isEmpty() && !app.arrayNearbyPlaces.equals(before));
        // Lets the map show the list after the names have arrived.
        AppTest.idle(500);
        return map.findViewById(R.id.listNearbyPlace);
    }

    /** Runs the task as MapActivity does and waits for its answer. */
    private void search(String request) throws InterruptedException {
        GooglePlacesReadTask task = new GooglePlacesReadTask();
        // Index 0 would be the GoogleMap; the task reads only index 1, the URL, so null works
        // here.
        task.execute(null, request);
        // Waits on the task's status rather than the lists, because an empty or failed answer
        // leaves the lists empty and gives no change to wait for.
        AppTest.waitFor(() -> task.getStatus() == GooglePlacesReadTask.Status.FINISHED);
    }

    @Test
    public void categoryListsPlacesWithin5kmAndTappingOneAddsItsMarker() throws InterruptedException {
        MapActivity map = mapAt("Paris, France", 48.8566, 2.3522);
        ListView list = explore(map, R.id.linearRestaurant);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Names come in the server's answer order.
        assertEquals(List.of("Le Procope", "Bistro des Abbesses"), app.arrayNearbyPlaces);
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Index 1, because the stored Paris place sits at index 0.
        Place procope = app.arrayPlace.get(1);
        assertEquals("Le Procope", procope.namePlace);
        assertTrue(map.mMap.getMarkers().contains(procope.marker));
        assertEquals(procope.longitude, procope.marker.getPosition().longitude, 1e-9);
        assertEquals(procope.marker.getPosition(), map.mMap.getCameraPosition().target);
        // Tapping a row centres the camera on the new marker at zoom 18.
        assertEquals(18f, map.mMap.getCameraPosition().zoom, 0f);
        assertEquals(View.GONE, list.getVisibility());

        // From here AsyncTask work is collected into held instead of run, so the museum answer can
        // be delayed.
        List<Runnable> held = new ArrayList<>(); // another category, answered late
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        map.findViewById(R.id.exploreLinear).performClick();
        map.popupWindow.getContentView().findViewById(R.id.linearMuseum).performClick();
        AppTest.idle(500);
        // While the answer is pending, the list stays hidden rather than showing the old
        // restaurants.
        assertEquals(View.GONE, list.getVisibility()); // the restaurants are not shown again
        // Runs the held request; the idle that follows delivers its result on the main thread.
        held.get(0).run();
        AppTest.idle(500);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Louvre Museum", list.getAdapter().getItem(0));
        // The museum answer replaces the restaurants rather than adding to them.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void exploringWithNoStoredPlaceFindsNoLocation() {
        // No place is stored before the map opens, so there is no location to search around.
        MapActivity map = AppTest.map();
        map.findViewById(R.id.exploreLinear).performClick();
        map.popupWindow.getContentView().findViewById(R.id.linearCafes).performClick();
        assertEquals(map.getString(R.string.no_location_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resultsComeInOrderAndNothingNearOrAFailedRequestEmptiesTheLists() throws InterruptedException {
        search(url + "location=41.9028,12.4964&radius=5000&types=church");
        assertEquals(List.of("St. Peter's Basilica"), app.arrayNearbyPlaces);
        Place basilica = app.arrayNearbyPlace.get(0);
        // The coordinates come from the result's geometry, not from the location sent in the
        // request.
        assertEquals(41.9022, basilica.latitude, 1e-9);
        assertEquals(12.4539, basilica.longitude, 1e-9);

        // An answer with no results clears the names left by the church search.
        search(url + "location=41.9028,12.4964&radius=5000&types=bar");
        assertTrue(app.arrayNearbyPlaces.isEmpty());

        // Fills the lists again, so the next check shows that a failed request empties them rather
        // than just finding them empty.
        search(url + "location=41.9028,12.4964&radius=5000&types=church");
        // With the server stopped, the connection fails, doInBackground returns null and
        // onPostExecute returns right after clearing both lists.
        server.stop(0);
        search(url + "location=41.9028,12.4964&radius=5000&types=church");
        assertTrue(app.arrayNearbyPlaces.isEmpty());
        assertTrue(app.arrayNearbyPlace.isEmpty());
    }
}
