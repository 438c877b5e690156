package org.ixrotor.music.streamer.player.floatingtube.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Fades views in and out.
 */
public final class AnimationUtils {

    private AnimationUtils() {
    }

    /**
     * Fades the view in (enterOrExit true, ending VISIBLE with alpha 1) or out (ending GONE) after
     * delay ms over duration ms. A running fade of the view is cancelled first; with no duration
     * and no delay the end state is set at once.
     */
    public static void animateView(final View view, final boolean enterOrExit, long duration, long delay) {
        if (view == null) return;
        // Removing the listener first keeps a cancelled fade-out from hiding the view.
        view.animate().setListener(null).cancel();
        if (duration <= 0 && delay <= 0) {
            view.setAlpha(enterOrExit ? 1f : 0f);
            view.setVisibility(enterOrExit ? View.VISIBLE : View.GONE);
            return;
        }
        if (enterOrExit) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
            }
            view.animate().alpha(1f).setDuration(duration).setStartDelay(delay).setListener(null).start();
        } else {
            if (view.getVisibility() != View.VISIBLE) return;
            view.animate().alpha(0f).setDuration(duration).setStartDelay(delay)
                    .setListener(new AnimatorListenerAdapter() {
                        private boolean cancelled;

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            cancelled = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (!cancelled) view.setVisibility(View.GONE);
                        }
                    }).start();
        }
    }
}
