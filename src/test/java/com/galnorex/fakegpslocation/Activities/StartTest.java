/*
 * Robolectric test that starts whichever activity the launch intent in the manifest names, loading
 * it by class name rather than by a fixed class. It then checks the first screen: the toolbar
 * title, a country list of five whose first row is France, that row's flag and a visible banner.
 */
package com.galnorex.fakegpslocation.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnorex.fakegpslocation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

/** The app starts from the launcher activity that the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensHomeWithCountriesFlagsAndBanner() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // The running application must be the App singleton, so App.getInstance() works from the
        // first activity on.
        assertSame(app, App.getInstance());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity home = AppTest.start(Class.forName(launch.getComponent().getClassName()), launch);

        assertEquals(app.getString(R.string.select_location),
                ((TextView) home.findViewById(R.id.txtMapToolbar)).getText().toString());
        RecyclerView countries = home.findViewById(R.id.recyclerCountry);
        assertEquals(5, countries.getAdapter().getItemCount());
        // findViewByPosition gives null for a row that is not laid out, so row 0 must be on screen
        // once the activity has started.
        View first = countries.getLayoutManager().findViewByPosition(0);
        assertEquals("France", ((TextView) first.findViewById(R.id.txtItemName)).getText().toString());
        ImageView flag = first.findViewById(R.id.imgRvItem);
        AppTest.waitFor(() -> flag.getDrawable() != null); // Picasso loads it in the background
        assertNotNull(flag.getDrawable());
        assertEquals(View.VISIBLE, home.findViewById(R.id.adview).getVisibility());
    }
}
