/*
 * Checks the home screen: the country search, the settings tab, the rate, share, privacy and
 * purchase actions, the walkthrough and the double back to exit. openHome starts a new
 * HomeActivity for each test and keeps the CountryFragment it shows first, whose purchase
 * callbacks the ad tests call directly. Each check clicks a view by id and reads visibility,
 * toolbar text, drawable resource ids, started intents, toasts or dialog messages.
 */
package com.galnorex.fakegpslocation.Activities.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galnorex.fakegpslocation.Activities.AppTest;
import com.galnorex.fakegpslocation.Activities.HomeActivity;
import com.galnorex.fakegpslocation.Activities.HowToUseActivity;
import com.galnorex.fakegpslocation.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import me.relex.circleindicator.CircleIndicator;

/** The home screen, its settings tab and the walkthrough. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private HomeActivity home;
    /**
     * The fragment shown first; the purchase tests use its bp, its SKU and its
     * onPurchaseHistoryRestored.
     */
    private CountryFragment countries;

    @Before
    public void openHome() {
        home = AppTest.home();
        // The cast holds because home opens on the country list.
        countries = (CountryFragment) home.getFragmentManager().findFragmentById(R.id.frameContainer);
    }

    private View view(int id) {
        return home.findViewById(id);
    }

    private int rows() {
        // Counts adapter items, so rows filtered out by a search are not counted even if still
        // laid out.
        return ((RecyclerView) view(R.id.recyclerCountry)).getAdapter().getItemCount();
    }

    private Intent nextStarted() {
        return shadowOf(home).getNextStartedActivity();
    }

    private int drawableOf(int id) {
        // Compares drawables by the resource id they were created from, since the drawables
        // themselves are separate objects.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void searchFiltersCountriesIgnoringCaseAndClears() {
        view(R.id.search_rel).performClick();
        assertEquals(View.VISIBLE, view(R.id.search_relSec).getVisibility());
        EditText search = (EditText) view(R.id.edtSearchSec);
        // Matching ignores case: "AN" keeps France, Germany and Japan out of five.
        search.setText("AN");
        assertEquals(3, rows()); // France, Germany, Japan
        search.setText("xyz");
        // A country search with no match shows no rows.
        assertEquals(0, rows());
        // The clear button empties the text and brings back all five countries.
        view(R.id.imgClear).performClick();
        assertEquals("", search.getText().toString());
        assertEquals(5, rows());
    }

    @Test
    public void settingsTabSwapsPanelsAndIconsAndHidesKeyboard() {
        EditText search = (EditText) view(R.id.edtSearchSec);
        view(R.id.search_rel).performClick();
        // The keyboard is shown on the search field first, so its hiding on the tab switch can be
        // observed.
        shadowOf(home).setCurrentFocus(search);
        InputMethodManager imm = (InputMethodManager) home.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(search, 0);

        view(R.id.linearSetting).performClick();
        assertEquals(View.VISIBLE, view(R.id.rlSerttingMain).getVisibility());
        assertEquals(View.GONE, view(R.id.rlLocatonMain).getVisibility());
        assertEquals(home.getString(R.string.setting), home.txtToolbar.getText().toString());
        assertEquals(R.drawable.setting_blue, drawableOf(R.id.imgSetting));
        assertEquals(R.drawable.location_grey, drawableOf(R.id.imgFackLocation));
        assertEquals(home.getColor(R.color.colorAccent), ((TextView) view(R.id.txtSetting)).getCurrentTextColor());
        // Switching to settings hides the keyboard.
        assertFalse(shadowOf(imm).isSoftInputVisible());

        // Switching back restores the location panel, icons, colours and title.
        view(R.id.linearFackLocation).performClick();
        assertEquals(View.VISIBLE, view(R.id.rlLocatonMain).getVisibility());
        assertEquals(R.drawable.location_blue, drawableOf(R.id.imgFackLocation));
        assertEquals(home.getColor(R.color.grey), ((TextView) view(R.id.txtSetting)).getCurrentTextColor());
        assertEquals(home.getString(R.string.select_location), home.txtToolbar.getText().toString());
    }

    @Test
    public void rateOpensTheStoreElseTheWebPage() {
        String store = "market://details?id=" + home.getPackageName();
        view(R.id.txtRateReview).performClick();
        assertEquals(store, nextStarted().getDataString());
        // Clicking rate sets israted.
        assertTrue(home.israted);

        // With no store app, only a browser, the web page opens instead.
        shadowOf(home.getApplication()).checkActivities(true);
        String web = "http://play.google.com/store/apps/details?id=" + home.getPackageName();
        // Only the web link has an app to handle it.
        AppTest.installHandler(home, new Intent(Intent.ACTION_VIEW, Uri.parse(web)), "org.example.browser");
        view(R.id.txtRateReview).performClick();
        assertEquals(web, nextStarted().getDataString());
    }

    @Test
    public void tellAFriendSharesTheMessageThroughAChooser() {
        view(R.id.txtTellfrnd).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels inside the chooser as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(home.getString(R.string.share_message), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void privacyPolicyOpensItsLink() {
        view(R.id.txtPrivacyPolicy).performClick();
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(home.getString(R.string.privacy_policy_link), intent.getDataString());
    }

    @Test
    public void removeAdsFailsUnpaidAndSucceedsWhenGranted() {
        // Without the SKU granted, buying shows the failure dialog and the ads stay.
        view(R.id.txtAdFreeVersion).performClick();
        assertEquals(home.getString(R.string.purchase_failed), AppTest.dialogMessage());
        assertFalse(home.isAdFree());
        assertEquals(View.VISIBLE, view(R.id.adview).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.txtAdFreeVersion).getVisibility());

        // After grant(countries.SKU), the same click succeeds and hides the banner and the
        // purchase button.
        countries.bp.grant(countries.SKU);
        view(R.id.txtAdFreeVersion).performClick();
        assertEquals(home.getString(R.string.purchase_success), AppTest.dialogMessage());
        assertTrue(home.isAdFree());
        assertEquals(View.GONE, view(R.id.adview).getVisibility());
        assertEquals(View.GONE, view(R.id.txtAdFreeVersion).getVisibility());
    }

    @Test
    public void restorePurchaseAnswersByOwnershipAndRestoredHistoryRemovesAds() {
        // Restoring with nothing owned only shows a toast.
        view(R.id.txtRestorePurchase).performClick();
        assertEquals(home.getString(R.string.no_previous_purchase), ShadowToast.getTextOfLatestToast());

        // Once the SKU is granted, restore reports it as already bought.
        countries.bp.grant(countries.SKU);
        view(R.id.txtRestorePurchase).performClick();
        assertEquals(home.getString(R.string.already_purchased), ShadowToast.getTextOfLatestToast());

        // Called directly here, as the purchase library would call it when the history has been
        // restored; it removes the ads.
        countries.onPurchaseHistoryRestored();
        assertTrue(home.isAdFree());
        assertEquals(View.GONE, view(R.id.adview).getVisibility());
        assertEquals(View.GONE, view(R.id.txtAdFreeVersion).getVisibility());
    }

    @Test
    public void adFreeFlagHidesBannerAndPurchaseButtonOnNextStart() {
        // The flag is set on one activity and read by a new one, so it has to outlive the activity
        // instance.
        home.setAdFree(true);
        home = AppTest.home();
        assertEquals(View.GONE, view(R.id.adview).getVisibility());
        // On start the purchase button is INVISIBLE, while a purchase in the session makes it
        // GONE.
        assertEquals(View.INVISIBLE, view(R.id.txtAdFreeVersion).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.txtRestorePurchase).getVisibility());
    }

    @Test
    public void howToUseShowsThreePagesAndTheLastOneLeadsHome() {
        view(R.id.txtHowtoUse).performClick();
        Intent intent = nextStarted();
        assertEquals(HowToUseActivity.class.getName(), intent.getComponent().getClassName());
        // Starts the walkthrough with the intent that home started.
        HowToUseActivity guide = AppTest.start(HowToUseActivity.class, intent);
        ViewPager pager = guide.findViewById(R.id.pager);
        CircleIndicator indicator = guide.findViewById(R.id.indicator);
        TextView bottom = guide.findViewById(R.id.botomTxtPager);
        assertEquals(3, pager.getAdapter().getCount());
        // The indicator has one dot per page.
        assertEquals(3, indicator.getChildCount());
        View page = pager.getChildAt(0);
        assertEquals(R.drawable.first_pager, shadowOf(((ImageView) page.findViewById(R.id.imgPager)).getDrawable()).getCreatedFromResId());
        assertEquals(guide.getString(R.string.first_text_pager), ((TextView) page.findViewById(R.id.txtPager)).getText().toString());
        // The button text under the pager is hidden on the first page.
        assertEquals(View.GONE, bottom.getVisibility());

        // On the last page, index 2 of 3, the button text shows and the indicator hides.
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(View.GONE, indicator.getVisibility());
        bottom.performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // The walkthrough finishes after starting home, so back does not return to it.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        // The first back only shows the toast.
        home.onBackPressed();
        assertEquals(home.getString(R.string.press_again_to_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // A second back within two seconds finishes the activity.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void secondBackAfterTwoSecondsDoesNotExit() throws InterruptedException {
        home.onBackPressed();
        // Sleeps in real time, 2100 ms, just past the two-second window; looper time is not
        // advanced.
        Thread.sleep(2100);
        home.onBackPressed();
        assertFalse(home.isFinishing());
    }
}
