/*
 * Robolectric tests of Anim, which shows, hides, fades and zooms views and cancels those
 * animations, and of ViewCompat, which tears down view trees and WebViews and reads display,
 * status-bar and activity state. Animations are driven by run, which moves the main looper's clock
 * forward so that scheduled animators start and finish within the test. The FAB and the tree that
 * is unbound are built on themed, which wraps the application in R.style.AppTheme.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.evbelio.android.plus_theme.R;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Context themed = new ContextThemeWrapper(app, R.style.AppTheme);

    /**
     * Advances the main looper's clock by the given milliseconds and runs every task that falls
     * due, so animations progress without waiting in real time.
     */
    private static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void fabShowsOnceItsAnimationStartsHidesAndShowsAtFullSizeWithoutAnimation() {
        FloatingActionButton fab = new FloatingActionButton(themed);
        Anim.hideFab(app, fab, false);
        // Without animation the hide takes effect at once.
        assertEquals(View.INVISIBLE, fab.getVisibility());

        Anim.showFab(app, fab, 200, true);
        // Right after an animated show the FAB is still invisible; it becomes visible only once
        // the animation starts.
        assertEquals(View.INVISIBLE, fab.getVisibility());
        run(1000);
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertEquals(1f, fab.getScaleX(), 0f);
        // After the animated show ends, the FAB is at full size with one full turn of rotation.
        assertEquals(360f, fab.getRotation(), 0f);

        Anim.hideFab(app, fab, true);
        run(1000);
        assertEquals(0f, fab.getScaleX(), 0f);
        // An animated hide ends at zero scale and half a turn of rotation.
        assertEquals(180f, fab.getRotation(), 0f);

        Anim.showFab(app, fab, 0, false);
        assertEquals(1f, fab.getScaleX(), 0f);
        assertEquals(1f, fab.getScaleY(), 0f);
        // The rotation was 180 after the hide; a show without animation leaves it at a multiple of
        // 360, such as 0 or 360.
        assertEquals(0f, fab.getRotation() % 360f, 0f);
    }

    @Test
    public void fadesZoomsAndClear() {
        View view = new View(app);
        // Slot 0 records the fade-out's end and slot 1 the fade-in's cancel; an array lets the
        // anonymous listeners write to them.
        boolean[] ended = new boolean[2];
        Anim.fadeOut(view, 100, 0, new Anim.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ended[0] = true;
            }
        });
        Anim.zoomOut(view, 100, 0, null);
        run(500);
        assertTrue(ended[0]);
        assertEquals(0f, view.getAlpha(), 0f);
        // After 500 ms both animations have ended: alpha is 0 and the scale is 0.
        assertEquals(0f, view.getScaleY(), 0f);

        ObjectAnimator fadeIn = Anim.fadeIn(view, 1000, 0, new Anim.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
                ended[1] = true;
            }
        });
        Anim.zoomIn(view, 100, 0, null);
        // Clearing only the fade-in animator fires its cancel callback and removes its listeners;
        // the zoom-in keeps running to full scale.
        Anim.clear(fadeIn);
        run(500);
        assertTrue(ended[1]);
        assertFalse(fadeIn.isStarted());
        assertNull(fadeIn.getListeners());
        assertEquals(1f, view.getScaleX(), 0f);
    }

    @Test
    public void unbindWithAllViewsClearsTheWholeTreeButTheFabsBackground() {
        FrameLayout root = new FrameLayout(themed);
        TextView text = new TextView(themed);
        Drawable icon = new ColorDrawable();
        // Bounds are set because setCompoundDrawables draws at a drawable's current bounds, and a
        // ColorDrawable has no size of its own.
        icon.setBounds(0, 0, 4, 4);
        text.setCompoundDrawables(icon, null, null, null);
        text.setOnClickListener(v -> { });
        ImageView image = new ImageView(themed);
        image.setImageDrawable(new ColorDrawable());
        View plain = new View(themed);
        plain.setBackground(new ColorDrawable());
        FloatingActionButton fab = new FloatingActionButton(themed);
        // A GridView with no adapter is in the tree too, and unbinding must get through it without
        // error.
        for (View child : new View[] {text, image, plain, fab, new GridView(themed)}) {
            root.addView(child);
        }

        ViewCompat.unbindWithAllViews(root);

        assertNull(text.getCompoundDrawables()[0]);
        assertFalse(text.hasOnClickListeners());
        assertNull(icon.getCallback());
        assertNull(image.getDrawable());
        assertNull(plain.getBackground());
        // The FAB is the only view that keeps its background.
        assertNotNull(fab.getBackground());
    }

    @Test
    public void webViewIsDetachedAndDestroyed() {
        FrameLayout parent = new FrameLayout(app);
        WebView webView = new WebView(app);
        parent.addView(webView);

        ViewCompat.destroyWebView(webView);

        assertNull(webView.getParent());
        // The WebView is taken out of its parent and destroy was called on it.
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    @Test
    public void displayBarsDrawablesAndIds() {
        Point size = ViewCompat.getSize(((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, size.x);
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, size.y);
        // The status bar height comes from the app's resources and must be positive.
        assertTrue(ViewCompat.getStatusBarHeight(app.getResources()) > 0);

        TextView text = new TextView(app);
        Drawable start = new ColorDrawable();
        Drawable end = new ColorDrawable();
        ViewCompat.setCompoundDrawablesToStart(text, start, false);
        ViewCompat.maskCompoundDrawableToEnd(text, end, false);
        assertSame(start, text.getCompoundDrawablesRelative()[0]);
        // Index 0 of the relative drawables is start and index 2 is end.
        assertSame(end, text.getCompoundDrawablesRelative()[2]);

        // Two calls in a row give different ids.
        assertNotEquals(ViewCompat.generateViewId(), ViewCompat.generateViewId());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The inflater is built on the application context, not on the activity.
        assertSame(app, ViewCompat.getSelectableItemBackgroundInflater(activity).getContext());
        assertFalse(ViewCompat.isDestroyed(activity));
        // A null activity counts as destroyed.
        assertTrue(ViewCompat.isDestroyed(null));
    }
}
