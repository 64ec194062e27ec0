/*
 * Checks that a photo taken with the camera or picked from the gallery becomes the icon of the
 * chosen place's marker, scaled to 100×100, and that other markers keep theirs. Each test starts
 * from openMap, which stores Paris and Rome, registers the FileProvider and opens the map with
 * permissions granted. pickRome then drives the real screen: the camera button, the Rome row, an
 * item of the photo dialog and the permission answer. Each test then feeds a result back through
 * receiveResult, as the camera or gallery app would.
 */
package com.galnorex.fakegpslocation.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.galnorex.fakegpslocation.Activities.Models.Place;
import com.galnorex.fakegpslocation.R;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

/** A photo from the camera or the gallery becomes a marker's icon. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddPhotoTest {
    /**
     * Must equal the authority of the provider the map uses: the camera test checks the output URI
     * against it, and the gallery test builds its URI with it.
     */
    private static final String AUTHORITY = "com.galnorex.fakegpslocation.provider";
    private MapActivity map;
    /**
     * Markers of the two stored places, read after the map has added them; Paris is index 0 and
     * Rome index 1 in arrayPlace, in the order openMap adds them.
     */
    private Marker paris;
    private Marker rome;

    @Before
    public void openMap() throws ReflectiveOperationException {
        // FileProvider keeps its roots for the whole process; each test here has new folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it has to be made accessible before get(null) can
        // read it.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The places are stored before the map opens, so the map already has them when it starts
        // and their markers can be read below.
        App.getInstance().addMapPlace(new Place("Paris, France", 48.8566, 2.3522));
        App.getInstance().addMapPlace(new Place("Rome, Italy", 41.9028, 12.4964));
        // GET_META_DATA is needed because FileProvider reads its path configuration from the
        // provider's meta-data when it is created.
        Robolectric.buildContentProvider(FileProvider.class).create(App.getInstance().getPackageManager()
                .resolveContentProvider(AUTHORITY, PackageManager.GET_META_DATA));
        // Starts the map, grants its permissions and idles 1 s, so both markers exist before they
        // are read.
        map = AppTest.map();
        paris = App.getInstance().arrayPlace.get(0).marker;
        rome = App.getInstance().arrayPlace.get(1).marker;
    }

    /** Picks Rome for a photo and the given item of the photo dialog, then answers the permissions. */
    private ShadowActivity.IntentForResult pickRome(int item, int permissionAnswer) {
        // Opens the list of places to attach a photo to.
        map.findViewById(R.id.cameraLinear).performClick();
        ListView places = map.findViewById(R.id.listPlaces);
        // Guards the click below: position 1 has to be Rome for the test to be about Rome.
        assertEquals("Rome, Italy", places.getAdapter().getItem(1));
        places.performItemClick(null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        AppTest.answerPermissions(map, permissionAnswer);
        // Returns null when nothing was started, which is what a denied permission gives.
        return shadowOf(map).getNextStartedActivityForResult();
    }

    /** Writes a solid-colour JPEG as a camera or gallery app would; returns the file. */
    private static File photo(File file, int color) throws IOException {
        // 400×300 is not square, so the 100×100 icon checked later shows that both sides are
        // scaled, the width by 4 and the height by 3.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG may shift a colour slightly even at quality 100, so center() masks the low bits
            // before comparing.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    private static int center(BitmapDescriptor icon) {
        // OR with 0x0F0F0F sets the low four bits of each colour channel, so small JPEG rounding
        // is ignored: a decoded 0xFF03FC05 and pure green 0xFF00FF00 both become 0xFF0FFF0F.
        return icon.bitmap.getPixel(icon.bitmap.getWidth() / 2, icon.bitmap.getHeight() / 2) | 0x0F0F0F;
    }

    @Test
    public void cameraPhotoBecomesTheMarkerIconScaledTo100() throws IOException {
        // Without a camera app on the device, the capture intent would resolve to nothing.
        AppTest.installHandler(map, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "org.example.camera");
        // Kept to prove that only the picked marker changes.
        BitmapDescriptor parisIcon = paris.getIcon();

        ShadowActivity.IntentForResult capture = pickRome(0, PackageManager.PERMISSION_GRANTED);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The map, not the camera, chooses where the photo is written and passes it as
        // EXTRA_OUTPUT.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(AUTHORITY, output.getAuthority());
        // Writes the photo into the external cache under the URI's last path segment, the file the
        // output URI names.
        photo(new File(map.getExternalCacheDir(), output.getLastPathSegment()), Color.GREEN);
        // A camera result carries no data intent, so the map has to read the image from the output
        // file.
        shadowOf(map).receiveResult(capture.intent, Activity.RESULT_OK, null);

        // The icon is 100×100 whatever the source size.
        assertEquals(100, map.icon.bitmap.getWidth());
        assertEquals(100, map.icon.bitmap.getHeight());
        // Rome's icon centre is the masked green of the photo.
        assertEquals(Color.GREEN | 0x0F0F0F, center(rome.getIcon()));
        // Same object, not just an equal one: Paris's icon was never replaced.
        assertSame(parisIcon, paris.getIcon());
    }

    @Test
    public void galleryImageBecomesTheIconAndAnEmptyPickTheDefaultImage() throws IOException {
        // Rome's icon before the pick, so a replacement can be detected.
        BitmapDescriptor romeIcon = rome.getIcon();
        ShadowActivity.IntentForResult chooser = pickRome(1, PackageManager.PERMISSION_GRANTED);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The file goes in the external cache so the FileProvider can serve it under AUTHORITY.
        File picked = photo(new File(map.getExternalCacheDir(), "picked.jpg"), Color.BLUE);
        Uri image = FileProvider.getUriForFile(map, AUTHORITY, picked);
        // A gallery answers with the picked image's URI as the intent's data.
        shadowOf(map).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(100, map.icon.bitmap.getWidth());
        assertEquals(100, map.icon.bitmap.getHeight());
        // Only a change of icon is checked here, since the bitmap under Robolectric is not decoded
        // from the file's pixels.
        assertNotSame(romeIcon, rome.getIcon());

        // Robolectric's MediaStore answers getBitmap without reading the image, so an unreadable
        // pick is shown here by a result that carries no image.
        shadowOf(map).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        assertEquals(center(paris.getIcon()), center(rome.getIcon())); // the default man image
    }

    @Test
    public void deniedPermissionsAndCancelledPicksLeaveTheIcon() {
        // The icon before any pick, compared again at the end.
        BitmapDescriptor icon = rome.getIcon();
        // A denied camera permission starts nothing, so pickRome returns null, and a toast asks
        // for the permission.
        assertEquals(null, pickRome(0, PackageManager.PERMISSION_DENIED));
        assertEquals(map.getString(R.string.camera_permission_require), ShadowToast.getTextOfLatestToast());
        // The gallery asks for storage permission instead, with its own toast when that is denied.
        assertEquals(null, pickRome(1, PackageManager.PERMISSION_DENIED));
        assertEquals(map.getString(R.string.external_readwrite), ShadowToast.getTextOfLatestToast());

        // The gallery is then granted but cancelled, a separate way to leave the icon alone.
        ShadowActivity.IntentForResult chooser = pickRome(1, PackageManager.PERMISSION_GRANTED);
        shadowOf(map).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertSame(icon, rome.getIcon());
        // Makes sure the assertSame above compared a real icon and not null with null.
        assertNotSame(null, icon);
    }
}
