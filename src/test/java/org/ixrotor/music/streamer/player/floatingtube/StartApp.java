package org.ixrotor.music.streamer.player.floatingtube;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.ixrotor.music.streamer.player.floatingtube.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.youtube.YoutubeStandInServer;

/**
 * The start: runs the YouTube stand-in on loopback, starts MainActivity through Robolectric with the
 * app pointed at it, prints what the screen shows and writes it to target/start-screen.png. Kept out
 * of the plain test run by its name; run it with
 * mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        final YoutubeStandInServer server = TestSupport.server();
        System.out.println("stand-in server: " + server.baseUrl());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> server.log().toString().contains("/playlistItems"));
        TestSupport.settle(2000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            for (String text : TestSupport.texts(dialog.getWindow().getDecorView())) System.out.println(text);
        }
        System.out.println("== screen");
        printOnScreen(activity.getWindow().getDecorView());
        System.out.println("== server log");
        for (String line : server.log()) System.out.println(line);
        TestSupport.screenshot(activity, dialog, "target/start-screen.png");
        System.out.println("== wrote target/start-screen.png");
    }

    /** Prints the texts that are on screen: the pages of the pager out of sight are left out. */
    private static void printOnScreen(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printOnScreen(((ViewGroup) view).getChildAt(i));
        }
    }
}
