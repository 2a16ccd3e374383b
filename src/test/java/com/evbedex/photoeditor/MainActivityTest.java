/*
 * Drives the home screen under Robolectric and checks which screen each button, menu item and back
 * press starts, with and without interstitial and banner ads. Each test switches ad fill on
 * through the static setFillForTests calls before it builds an activity, because the loads start
 * during setup and their answers come later on the main looper. home() idles that looper so the
 * answers arrive before any assertion. nextScreen consumes the latest started intent, so a check
 * after a click sees only what that click started.
 */
package com.evbedex.photoeditor;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RatingBar;

import com.facebook.ads.AudienceNetworkAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.MobileAds;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        AppHost.prepareDevice();
    }

    @After
    public void noAdsFill() {
        // AudienceNetworkAds keeps its fill switch in a static field, which outlives a test in the
        // same runner; turning both switches off returns every later test to the default, where
        // loads answer with errors.
        AudienceNetworkAds.setFillForTests(false);
        MobileAds.setFillForTests(false);
    }

    private MainActivity home() {
        // setup() takes the activity through create, start and resume, which starts the ad loads;
        // idling then runs the posted answers, so the banner and interstitial state already
        // follows the fill switches.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return home;
    }

    private String nextScreen(MainActivity home) {
        // Robolectric removes the intent it hands back, so each call reports the next screen not
        // yet checked; null means nothing started, or the intent named no component.
        Intent next = shadowOf(home).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void startShowsHomeWithItsIntroClip() {
        MainActivity home = home();
        assertNotNull(home.findViewById(R.id.create));
        assertNotNull(home.findViewById(R.id.myCreation));
        // The intro clip is addressed as a raw resource of the app package, so the URI ends in the
        // numeric id of R.raw.finall.
        assertEquals("android.resource://com.evbedex.photoeditor/" + R.raw.finall,
                shadowOf(home.videoPlayer).getVideoURIString());
    }

    @Test
    public void buttonsOpenTheirScreensWhenNoAdLoaded() {
        MainActivity home = home();
        home.findViewById(R.id.create).performClick();
        assertEquals(AddAnimationActivity.class.getName(), nextScreen(home));
        home.findViewById(R.id.myCreation).performClick();
        assertEquals(MyCreationActivity.class.getName(), nextScreen(home));
    }

    @Test
    public void audienceNetworkInterstitialShowsFirstThenTheScreenOpens() {
        AudienceNetworkAds.setFillForTests(true);
        MainActivity home = home();
        assertTrue(home.facebookInterstitial.isAdLoaded());
        home.findViewById(R.id.myCreation).performClick();
        // The Audience Network interstitial shows and posts its dismissal, so nothing has started
        // yet; idling runs the dismissal, and only then does MyCreationActivity start.
        assertNull(nextScreen(home));
        shadowOf(getMainLooper()).idle();
        assertEquals(MyCreationActivity.class.getName(), nextScreen(home));
    }

    @Test
    public void adMobInterstitialShowsWhenAudienceNetworkFailed() {
        // Audience Network stays unfilled, so its load reports an error, while AdMob fills and its
        // interstitial is held in interstitialAd.
        MobileAds.setFillForTests(true);
        MainActivity home = home();
        assertNotNull(home.interstitialAd);
        home.findViewById(R.id.create).performClick();
        // After the click shows the AdMob ad the field is already null, and the screen opens only
        // once the looper idles.
        assertNull(home.interstitialAd);
        assertNull(nextScreen(home));
        shadowOf(getMainLooper()).idle();
        assertEquals(AddAnimationActivity.class.getName(), nextScreen(home));

        // an ad that fails to show opens the screen all the same
        home = home();
        // pendingAction is set by hand and the failure callback is called directly;
        // MyCreationActivity must start from the callback alone, without idling.
        home.pendingAction = "myCreation";
        home.interstitialAd.getFullScreenContentCallback().onAdFailedToShowFullScreenContent(new AdError(0, "The ad failed to show.", ""));
        assertEquals(MyCreationActivity.class.getName(), nextScreen(home));
    }

    @Test
    public void withoutPermissionTheButtonAsksAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity home = home();
        home.findViewById(R.id.create).performClick();
        assertEquals("Permission not Given", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(home));
        // A refused READ_EXTERNAL_STORAGE makes the click show the toast, start nothing and
        // request the activity's own permissions array again.
        assertArrayEquals(home.permissions, shadowOf(home).getLastRequestedPermission().requestedPermissions);
    }

    private void pickMenuItem(MainActivity home, int index) {
        // The click listener is invoked by hand with the item at index: 0 opens the rating dialog
        // and 1 the link, as the tests below use them.
        home.showPopup(home.menuButton);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(index));
    }

    @Test
    public void rateUsOpensTheStoreAboveThreeAndAHalfElseThanks() {
        MainActivity home = home();
        pickMenuItem(home, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RatingBar bar = dialog.findViewById(R.id.ratingBar);
        // The dialog opens at 3.5 stars; setting 3 only thanks the user, while 4.5 starts the
        // store page and dismisses the dialog.
        assertEquals(3.5f, bar.getRating(), 0f);
        bar.setRating(3f);
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        pickMenuItem(home, 0);
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar)).setRating(4.5f);
        assertEquals("https://play.google.com/store/apps/details?id=com.evbedex.photoeditor",
                shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theOtherMenuItemOpensTheLink() {
        MainActivity home = home();
        pickMenuItem(home, 1);
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().startsWith("https://docs.google.com/document/"));
    }

    @Test
    public void bannersFallBackFromAudienceNetworkToAdMobToThePlaceholder() {
        MainActivity home = home();
        assertEquals(View.GONE, home.findViewById(R.id.ads).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.admain).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.contrainer).getVisibility());

        MobileAds.setFillForTests(true);
        // The AdMob switch stays on for the rest of this test, so the last activity is built with
        // both networks filling and the Audience Network banner replaces the AdMob one.
        home = home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.admain).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.contrainer).getVisibility());

        AudienceNetworkAds.setFillForTests(true);
        home = home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.facebookAds).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.admain).getVisibility());
    }

    @Test
    public void backOpensTheExitScreenWhichShowsItsAdThenFinishes() {
        MainActivity home = home();
        home.onBackPressed();
        assertEquals(LastActivity.class.getName(), nextScreen(home));

        LastActivity last = Robolectric.buildActivity(LastActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // With no interstitial loaded, back finishes the exit screen at once.
        last.onBackPressed();
        assertTrue(last.isFinishing());

        MobileAds.setFillForTests(true);
        last = Robolectric.buildActivity(LastActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        assertNotNull(last.interstitial);
        // With AdMob filling, back shows the interstitial and the screen finishes only after the
        // looper idles; the AdMob banner is visible as well.
        last.onBackPressed();
        assertTrue(!last.isFinishing());
        shadowOf(getMainLooper()).idle();
        assertTrue(last.isFinishing());
        assertEquals(View.VISIBLE, last.findViewById(R.id.admain).getVisibility());

        last = Robolectric.buildActivity(LastActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // AdMob fill is still on, so the interstitial exists; a show failure reported through its
        // callback finishes the screen without idling.
        last.interstitial.getFullScreenContentCallback().onAdFailedToShowFullScreenContent(new AdError(0, "The ad failed to show.", ""));
        assertTrue(last.isFinishing());
    }
}
