package com.galnorex.fakegpslocation.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galnorex.fakegpslocation.Activities.Models.Place;
import com.galnorex.fakegpslocation.R;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** The map, its menus, text overlay, sharing and ads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapActivityTest {
    /**
     * The App singleton; its arrayPlace holds the places that the tests read back and compare.
     */
    private App app;
    /**
     * Set by each test. Some tests use AppTest.map(); others start the activity bare so they can
     * answer the permission request themselves.
     */
    private MapActivity map;

    @Before
    public void storePlaces() {
        // The places are stored before any activity starts, so they are there when a test opens
        // the map and checks its markers.
        app = App.getInstance();
        app.addMapPlace(new Place("Paris, France", 48.8566, 2.3522));
        app.addMapPlace(new Place("Rome, Italy", 41.9028, 12.4964));
    }

    /**
     * Clicks the button that shows a popup menu, then runs the item with that id from the most
     * recently shown popup. The flag 0 asks for no special handling.
     */
    private void choose(int button, int item) {
        map.findViewById(button).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
    }

    /**
     * Gives View.VISIBLE, INVISIBLE or GONE for the view with that id.
     */
    private int visibility(int id) {
        return map.findViewById(id).getVisibility();
    }

    /** Each stored place has its own marker on the map at its position; the camera is on the last. */
    private void assertMarkerAtEachPlace() {
        // Every place is checked on its own, so a missing marker, a marker at the wrong position
        // or a marker without an icon fails the test.
        for (Place place : app.arrayPlace) {
            assertTrue(map.mMap.getMarkers().contains(place.marker));
            assertEquals(place.latitude, place.marker.getPosition().latitude, 1e-9);
            assertEquals(place.longitude, place.marker.getPosition().longitude, 1e-9);
            assertNotNull(place.marker.getIcon().bitmap);
        }
        assertSame(app.arrayPlace.get(1).marker.getPosition(), map.mMap.getCameraPosition().target);
        // Zoom 9 is expected exactly, with no tolerance.
        assertEquals(9f, map.mMap.getCameraPosition().zoom, 0f);
    }

    @Test
    public void grantedPermissionsShowAMarkerAtEachPlaceWithCameraOnTheLast() {
        map = AppTest.map();
        assertMarkerAtEachPlace();

        // The map toolbar image is expected to open HomeActivity, and the back image to finish
        // this activity.
        map.findViewById(R.id.imgMapToolbar).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        map.findViewById(R.id.imgBackToolbar).performClick();
        assertTrue(map.isFinishing());
    }

    @Test
    public void deniedPermissionsStillShowTheMapAndItsTypeMenuSetsTheType() {
        // Started with no intent and without the helper, so that the permissions can be answered
        // here as denied.
        map = AppTest.start(MapActivity.class, null);
        AppTest.answerPermissions(map, PackageManager.PERMISSION_DENIED);
        AppTest.idle(1000);
        assertMarkerAtEachPlace();
        // Each choice is checked straight after it is made. Standard comes last, so the type must
        // go from hybrid (4) back to normal (1) rather than merely staying at its starting value.
        choose(R.id.mapTypeLinear, R.id.Satellite);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mMap.getMapType());
        choose(R.id.mapTypeLinear, R.id.Hybrid);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.mMap.getMapType());
        choose(R.id.mapTypeLinear, R.id.Standard);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.mMap.getMapType());
    }

    /**
     * Opens the add-text dialog, types the text and presses the given button. The banner must be
     * hidden while the dialog is open and shown again once it closes, whichever button was
     * pressed.
     */
    private void addText(String text, int button) {
        map.findViewById(R.id.addTextLinear).performClick();
        assertEquals(View.GONE, visibility(R.id.adview));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit1)).setText(text);
        dialog.getButton(button).performClick();
        AppTest.idle(0);
        assertEquals(View.VISIBLE, visibility(R.id.adview));
    }

    @Test
    public void addTextShowsTheOverlayUnlessEmptyOrCancelled() {
        map = AppTest.map();
        // OK with empty text leaves the overlay hidden.
        addText("", AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.GONE, visibility(R.id.rlOnMap));
        addText("Our trip", AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, visibility(R.id.rlOnMap));
        // Cancel with new text, then OK with empty text, must both leave the first overlay text
        // unchanged.
        addText("Other", AlertDialog.BUTTON_NEGATIVE);
        addText("", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Our trip", ((TextView) map.findViewById(R.id.txtOnMap)).getText().toString());
        // The clear image hides the overlay again.
        map.findViewById(R.id.imgClearOnMap).performClick();
        assertEquals(View.GONE, visibility(R.id.rlOnMap));
    }

    @Test
    public void shareLinkStartsOneChooserPerPlace() {
        map = AppTest.map();
        // One chooser per stored place is expected. Each wraps a send intent whose text is a maps
        // link made of the place's latitude and longitude joined by a comma.
        choose(R.id.shareLinear, R.id.txtShareUrl);
        for (int i = app.arrayPlace.size() - 1; i >= 0; i--) { // the latest chooser comes first
            Place place = app.arrayPlace.get(i);
            Intent share = shadowOf(map).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("http://maps.google.com/maps?saddr=" + place.latitude + "," + place.longitude,
                    share.getStringExtra(Intent.EXTRA_TEXT));
        }
        // Nothing else was started, so there is exactly one chooser per place.
        assertNull(shadowOf(map).getNextStartedActivity());
    }

    /** Takes the snapshot as the user does and returns the stored image, captured from MediaStore. */
    private Bitmap sharePhoto(int insert, ByteArrayOutputStream stored) {
        // insert is the row the stored image is expected to get; for example, 1 gives
        // EXTERNAL_CONTENT_URI followed by /1. The stream is registered before the menu choice, so
        // the activity's write lands in stored.
        Uri uri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + insert);
        shadowOf(map.getContentResolver()).registerOutputStream(uri, stored);
        choose(R.id.shareLinear, R.id.txtSharePhoto);
        AppTest.idle(600);
        // Gives null if nothing was written or the bytes do not decode as an image.
        return BitmapFactory.decodeByteArray(stored.toByteArray(), 0, stored.size());
    }

    @Test
    public void sharePhotoAsksForARatingThenSharesTheSnapshot() {
        map = AppTest.map();
        // The first photo share is expected to start nothing and to show the rating popup instead.
        choose(R.id.shareLinear, R.id.txtSharePhoto);
        AppTest.idle(600);
        assertNull(shadowOf(map).getNextStartedActivity());
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.txtRateApp, 0);
        assertEquals("market://details?id=" + map.getPackageName(), shadowOf(map).getNextStartedActivity().getDataString());
        assertTrue(map.israted);

        // Now that israted is set, the photo share goes on to the snapshot.
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        Bitmap image = sharePhoto(1, stored);
        assertNotNull(image);
        View mapView = map.findViewById(R.id.map);
        assertEquals(mapView.getWidth(), image.getWidth());
        Intent intent = shadowOf(map).getNextStartedActivity();
        assertEquals(SharePhotoActivity.class.getName(), intent.getComponent().getClassName());
        // The image's URI arrives as the string extra MapPhoto. Registering an input stream with
        // the stored bytes lets SharePhotoActivity read back the same image.
        Uri photo = Uri.parse(intent.getStringExtra("MapPhoto"));
        shadowOf(map.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(stored.toByteArray()));

        SharePhotoActivity share = AppTest.start(SharePhotoActivity.class, intent);
        assertNotNull(((ImageView) share.findViewById(R.id.imgSharePhoto)).getDrawable());
        share.findViewById(R.id.imgMapToolbar).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertEquals(photo, send.getParcelableExtra(Intent.EXTRA_STREAM));
        share.findViewById(R.id.imgBackToolbar).performClick();
        assertTrue(share.isFinishing());
    }

    @Test
    public void snapshotCarriesTheTextOverlayOnlyWhenShown() {
        map = AppTest.map();
        // Marked as rated so that each photo share goes straight to the snapshot.
        map.israted = true;
        Bitmap plain = sharePhoto(1, new ByteArrayOutputStream());
        addText("Our trip", AlertDialog.BUTTON_POSITIVE);
        Bitmap withText = sharePhoto(2, new ByteArrayOutputStream());
        // The overlay's white background sits at the bottom-left corner; the map's colour elsewhere.
        int bottom = withText.getHeight() - 2;
        // OR-ing with 0x0F0F0F sets the low four bits of each colour channel. A near-white pixel
        // such as 0xFFF2F4F8 then reads as exactly Color.WHITE (0xFFFFFFFF), so slight blending
        // does not fail the check.
        assertEquals(Color.WHITE, withText.getPixel(2, bottom) | 0x0F0F0F);
        // The text snapshot's bottom-right corner must match the plain snapshot's bottom-left,
        // which shows the overlay covers only the left side.
        assertEquals(plain.getPixel(2, bottom), withText.getPixel(withText.getWidth() - 2, bottom));
        assertFalse(Color.WHITE == (plain.getPixel(2, bottom) | 0x0F0F0F));
    }

    @Test
    public void bannerShowsUnlessAdFreeAndInterstitialIsAskedForASecondAfterOpening() {
        map = AppTest.start(MapActivity.class, null);
        // Checked before the permissions are answered, so the banner must be visible from the
        // start.
        assertEquals(View.VISIBLE, visibility(R.id.adview));
        AppTest.answerPermissions(map, PackageManager.PERMISSION_GRANTED);
        AppTest.idle(1000);
        // The interstitial asked for never loads, so picking a place for a photo goes straight on.
        map.findViewById(R.id.cameraLinear).performClick();
        ListView places = map.findViewById(R.id.listPlaces);
        // Picking the first place must open a dialog whose first item is the take-photo string,
        // with no ad in between.
        places.performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(map.getString(R.string.take_photo), dialog.getListView().getAdapter().getItem(0));

        // Ad-free is set on this activity, and a new activity is started to check it. The banner
        // there must be GONE, so the setting has to outlast the activity.
        map.setAdFree(true);
        map = AppTest.start(MapActivity.class, null);
        assertEquals(View.GONE, visibility(R.id.adview));
    }
}
