/*
 * Checks the terms dialog shown on the first start, and the drawer entries. The first-start tests
 * build MainActivity twice within one test. They rely on the acceptance being remembered between
 * those builds, and on Robolectric resetting app state between tests. Declining stores nothing and
 * finishes the activity. The drawer test opens the drawer from the nav icon and draws the window
 * repeatedly so the slide moves on. It then checks share, rate, terms, privacy and the YouTube
 * terms link.
 */
package org.ixrotor.music.streamer.player.floatingtube;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import org.ixrotor.music.streamer.player.floatingtube.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The terms dialog of the first start and the entries of the drawer. */
@RunWith(RobolectricTestRunner.class)
public class TermsAndDrawerTest {

    /**
     * Idles the main looper after the click, so that a dismiss and any work it posts have run
     * before the next check.
     */
    private static void tap(android.view.View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the drawer slide: it moves as the window is drawn. */
    private static void slide(MainActivity activity) {
        // Each of the 40 rounds moves the clock 20 ms and then draws the decor view, 800 ms in
        // all. Drawing is what advances the drawer's scroll.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /**
     * Returns the most recently shown AlertDialog, so once a terms or privacy dialog opens on top,
     * this is that one rather than the first-start dialog.
     */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void firstStartAsksForTheTermsOnce() throws Exception {
        TestSupport.server();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle(200);
        AlertDialog terms = dialog();
        assertEquals(Arrays.asList("FloatingTube", "Before using FloatingTube please read and accept the following:",
                "Terms of Use", "Privacy Policy", "Decline", "Accept"), TestSupport.texts(terms.getWindow().getDecorView()));
        // Back leaves the dialog up, so it cannot be dismissed without a choice.
        terms.onBackPressed();
        assertTrue("not cancellable", terms.isShowing());

        // Each link opens a second dialog on top. Closing it with its positive button leaves the
        // terms dialog showing.
        terms.findViewById(R.id.term_of_service_link).performClick();
        assertEquals("Terms of Use", TestSupport.texts(dialog().getWindow().getDecorView()).get(0));
        tap(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        terms.findViewById(R.id.private_policy_link).performClick();
        assertEquals("Privacy Policy", TestSupport.texts(dialog().getWindow().getDecorView()).get(0));
        tap(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(terms.isShowing());

        tap(terms.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(terms.isShowing());
        // Counts the dialogs shown so far. A second build that adds none shows that Accept was
        // remembered.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle(200);
        assertEquals("the next start shows no dialog", shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void declineClosesTheAppWithoutMinimizingThePopup() throws Exception {
        TestSupport.server();
        // The controller is kept so the declined activity can be driven through pause, stop and
        // destroy.
        ActivityController<MainActivity> declined = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle(200);
        tap(dialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(declined.get().isFinishing());
        declined.pause().stop().destroy();
        // Tearing down the declined activity starts no popup service intent.
        assertEquals(Collections.emptyList(), MyMusicScreens.popupIntents(null));

        // Declining stored nothing: the next start asks again; leaving it after Accept minimizes the popup.
        ActivityController<MainActivity> accepted = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle(200);
        assertTrue(dialog().isShowing());
        tap(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // After Accept, pause and stop send exactly one minimize intent.
        accepted.pause().stop();
        assertEquals(Collections.singletonList("minimize"), MyMusicScreens.popupIntents(null));
    }

    @Test
    public void drawerEntries() throws Exception {
        MainActivity activity = MyMusicScreens.startAccepted();
        DrawerLayout drawer = activity.findViewById(R.id.drawer);
        // The drawer is not open until slide has moved the clock and redrawn the window.
        activity.findViewById(R.id.img_nav).performClick();
        slide(activity);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

        activity.findViewById(R.id.txt_share).performClick();
        // Share starts a chooser that wraps an ACTION_SEND intent carrying the share text, and
        // also shows a Share toast.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Find music and videos and play them in a floating popup with FloatingTube: "
                + "https://play.google.com/store/apps/details?id=org.ixrotor.music.streamer.player.floatingtube",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Share", ShadowToast.getTextOfLatestToast());
        slide(activity);
        // Using an entry closes the drawer once it has slid again.
        assertFalse("an entry closes the drawer", drawer.isDrawerOpen(Gravity.LEFT));

        activity.findViewById(R.id.txt_rate_us).performClick();
        assertEquals("Rate us", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.term_of_use).performClick();
        AlertDialog terms = dialog();
        assertEquals("Terms of Use", TestSupport.texts(terms.getWindow().getDecorView()).get(0));
        tap(terms.getButton(DialogInterface.BUTTON_POSITIVE));
        activity.findViewById(R.id.private_policy).performClick();
        // Privacy opens a new dialog rather than reusing the terms one.
        assertNotSame(terms, dialog());
        assertEquals("Privacy Policy", TestSupport.texts(dialog().getWindow().getDecorView()).get(0));
        activity.findViewById(R.id.yt_term_of_service).performClick();
        // The YouTube terms entry opens an ACTION_VIEW intent to the YouTube terms page.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.youtube.com/t/terms", browser.getDataString());
    }
}
