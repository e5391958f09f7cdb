/*
 * Stand-in for ExplosionField (tyrantgit.explosionfield), which no registry serves: only the members the app
 * calls, written from its callers. explode() makes the view vanish in a short shrink-and-fade animation;
 * the callers restore its scale and alpha afterwards.
 */
package tyrantgit.explosionfield;

import android.app.Activity;
import android.view.View;

/**
 * Unlike the library, attach2Window adds no overlay view to the activity's window, and explode
 * draws no particles.
 */
public class ExplosionField {
    static final long DURATION = 150;

    public static ExplosionField attach2Window(Activity activity) {
        return new ExplosionField();
    }

    public void explode(View view) {
        view.animate().setDuration(DURATION).scaleX(0f).scaleY(0f).alpha(0f).start();
    }
}
