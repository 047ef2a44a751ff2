/*
 * Shows or hides a view by scaling it, falling back to plain visibility changes below Ice Cream
 * Sandwich, where view.animate is not available.
 */
package quadavel.quick.dialer.speed.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.view.View;

public class AnimationHelper {

    public static void showAnimation(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Scaling back to 1 uses the default duration and leaves visibility alone, so it
            // reverses hideAnimation on the same device.
            view.animate()
                    .scaleY(1)
                    .scaleX(1)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    })
                    .start();

        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void hideAnimation(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The view shrinks to zero over 200 ms but stays VISIBLE and keeps its layout space.
            view.animate()
                    .scaleY(0)
                    .scaleX(0)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    })
                    .start();
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }
}
