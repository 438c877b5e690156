package org.ixrotor.music.streamer.player.floatingtube.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells its listener when the Back key is released. It is the root of the
 * popup window, which has no activity to receive the key.
 */
public class BackButtonAwareLinearLayout extends LinearLayout {

    public interface BackButtonListener {
        void onBackButtonPressed();
    }

    private BackButtonListener backButtonListener;

    public BackButtonAwareLinearLayout(Context context) {
        super(context);
    }

    public BackButtonAwareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackButtonListener(BackButtonListener listener) {
        backButtonListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (backButtonListener != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            backButtonListener.onBackButtonPressed();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
