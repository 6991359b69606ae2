/*
 * Wraps View, Display and TextView calls whose API differs by Android version, choosing the method
 * by Build.VERSION.SDK_INT at each call. It also tears views down: unbindWithAllViews walks a view
 * tree depth-first and clears listeners, animations and drawable callbacks, and destroyWebView
 * detaches and destroys a WebView. The display helpers measure screen sizes, including the size
 * range WallpaperLoader reads through getSizeRange, and read system bar heights from framework
 * dimension resources. View ids come from View.generateViewId on API 17 and later, and from a
 * shared atomic counter on older versions.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

import jp.co.evbelio.android.plushome.lib.v3.R;

import static android.os.Build.VERSION_CODES.HONEYCOMB_MR2;
import static android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH;
import static android.os.Build.VERSION_CODES.JELLY_BEAN;
import static android.os.Build.VERSION_CODES.JELLY_BEAN_MR1;
import static android.os.Build.VERSION_CODES.KITKAT;
import static android.os.Build.VERSION_CODES.KITKAT_WATCH;
import static android.os.Build.VERSION_CODES.LOLLIPOP;
import static android.os.Build.VERSION_CODES.M;

/**
 * Viewの処理をするのに使います。
 */
public final class ViewCompat {

    public static final String TAG = ViewCompat.class.getName();

    /**
     * Holds the next id to hand out below API 17; it starts at 1 and all threads share it, which
     * is why it changes only through compareAndSet.
     */
    private static final AtomicInteger viewIdGenerator = new AtomicInteger(1);

    private ViewCompat() {
    }

    @SuppressWarnings("deprecation")
    @MainThread
    public static void removeGlobalOnLayoutListener(
            @NonNull ViewTreeObserver viewTreeObserver,
            @NonNull OnGlobalLayoutListener listener) {
        // removeOnGlobalLayoutListener exists from JELLY_BEAN; older versions have only the
        // deprecated name, which does the same removal.
        if (Build.VERSION.SDK_INT >= JELLY_BEAN) {
            viewTreeObserver.removeOnGlobalLayoutListener(listener);
        } else {
            viewTreeObserver.removeGlobalOnLayoutListener(listener);
        }
    }

    /**
     * {@link View#setBackground(Drawable)}を対応するAPIバージョンに合わせて呼ぶ。
     */
    @MainThread
    @TargetApi(JELLY_BEAN)
    public static void setBackground(@NonNull View v, @Nullable Drawable background) {
        if (Build.VERSION.SDK_INT >= JELLY_BEAN) {
            v.setBackground(background);
        } else {
            //noinspection deprecation
            v.setBackgroundDrawable(background);
        }
    }

    /**
     * {@link Activity#isDestroyed()}を対応するAPIバージョンに合わせて呼ぶ。
     */
    @TargetApi(JELLY_BEAN_MR1)
    public static boolean isDestroyed(@Nullable Activity activity) {
        // A null activity counts as destroyed. Below API 17, where isDestroyed does not exist, any
        // non-null activity is reported as alive.
        return activity == null
                || (Build.VERSION.SDK_INT >= JELLY_BEAN_MR1 && activity.isDestroyed());
    }

    @MainThread
    @SuppressLint("NewApi")
    public static void unbindWithAllViews(@Nullable View view) {
        // Null input is ignored. Each view first has its own background, listeners and animation
        // cleared, then the type-specific cleanup below runs; a ViewGroup recurses into every
        // non-null child, so one call handles the whole subtree.
        if (view != null) {
            Drawable background = view.getBackground();
            if (background != null) {
                // Detaching the callback stops the drawable from referring back to this view; on a
                // FloatingActionButton the background stays in place and only the callback is
                // cleared.
                background.setCallback(null);
                if (!(view instanceof FloatingActionButton)) {
                    setBackground(view, null);
                }
            }

            view.setOnFocusChangeListener(null);

            // AdapterViewはsetOnClickListenerで例外を投げるため除外する
            if (!(view instanceof AdapterView<?>)) {
                view.setOnClickListener(null);
            }
            view.setOnCreateContextMenuListener(null);
            view.setOnKeyListener(null);
            view.setOnLongClickListener(null);
            view.setOnTouchListener(null);

            view.removeCallbacks(null);

            Animation animation = view.getAnimation();
            if (animation != null) {
                // The listener is cleared before cancel so that cancelling does not notify it.
                animation.setAnimationListener(null);
                animation.cancel();
            }
            view.clearAnimation();

            // Each listener setter is guarded by the API level that added it, so older devices
            // never call a method they lack.
            if (Build.VERSION.SDK_INT >= M) {
                view.setOnContextClickListener(null);
                view.setOnScrollChangeListener(null);
            }
            if (Build.VERSION.SDK_INT >= LOLLIPOP) {
                view.setStateListAnimator(null);
            }
            if (Build.VERSION.SDK_INT >= KITKAT_WATCH) {
                view.setOnApplyWindowInsetsListener(null);
            }
            if (Build.VERSION.SDK_INT >= ICE_CREAM_SANDWICH) {
                view.setOnHoverListener(null);
                view.setOnGenericMotionListener(null);
                view.setOnDragListener(null);
                view.setOnSystemUiVisibilityChangeListener(null);
                view.removeOnAttachStateChangeListener(null);
                view.removeOnLayoutChangeListener(null);
            }

            // The branches are exclusive: a ViewGroup only recurses, while a TextView or
            // ImageView, neither of which is a ViewGroup, releases its compound drawables or its
            // image drawable.
            if (view instanceof ViewGroup) {
                ViewGroup v = (ViewGroup) view;
                int len = v.getChildCount();
                for (int i = 0; i < len; ++i) {
                    View child = v.getChildAt(i);
                    if (child != null) {
                        unbindWithAllViews(child);
                    }
                }

            } else if (view instanceof TextView) {
                TextView v = (TextView) view;
                // Compound drawables come back as four slots, left, top, right and bottom; each
                // non-null one loses its callback before all four slots are cleared.
                Drawable[] drawables = v.getCompoundDrawables();
                if (drawables.length > 0) {
                    for (Drawable drawable : drawables) {
                        if (drawable != null) {
                            drawable.setCallback(null);
                        }
                    }
                    v.setCompoundDrawables(null, null, null, null);
                }

            } else if (view instanceof ImageView) {
                ImageView v = (ImageView) view;
                Drawable drawable = v.getDrawable();
                if (drawable != null) {
                    drawable.setCallback(null);
                    v.setImageDrawable(null);
                }
            }
        }
    }

    @MainThread
    public static void destroyWebView(@Nullable WebView webView) {
        // Loading is stopped and the clients and listeners are cleared before the WebView is
        // removed from its parent and destroyed. Any Throwable on the way is logged and caught, so
        // a failing step skips the rest and never reaches the caller.
        if (webView != null) {
            Log.d(TAG);
            try {
                webView.stopLoading();
                webView.setWebChromeClient(null);
                webView.setWebViewClient(null);
                webView.setDownloadListener(null);
                webView.setOnHierarchyChangeListener(null);
                webView.setAnimation(null);
                webView.removeAllViews();
                ViewParent parent = webView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(webView);
                }
                webView.destroy();
            } catch (Throwable t) {
                Log.e(TAG, t);
            }
        }
    }

    /**
     * ディスプレイの物理サイズを取得します。
     * 取得したサイズはナビゲーションバーを含みます。
     *
     * @param display {@code Display}
     * @return 物理サイズ
     */
    @NonNull
    public static Point getSize(@NonNull Display display) {
        Point size = new Point();
        getSize(display, size);
        return size;
    }

    /**
     * From API 17 the real size includes the navigation bar; below that, getSize reports only the
     * area available to the app, and before API 13 the deprecated width and height getters are
     * read. For example, a 1080x1920 panel with a 144-pixel bar in portrait gives 1080x1920 on API
     * 17 and 1080x1776 on older versions.
     */
    public static void getSize(@NonNull Display display, @NonNull Point size) {
        if (Build.VERSION.SDK_INT >= JELLY_BEAN_MR1) {
            // このモードでは、ナビゲーションのサイズを含める
            display.getRealSize(size);
        } else if (Build.VERSION.SDK_INT >= JELLY_BEAN) {
            display.getSize(size);
        } else if (Build.VERSION.SDK_INT >= HONEYCOMB_MR2) {
            display.getSize(size);
        } else {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
    }

    @NonNull
    static Pair<Point, Point> getSizeRange(@NonNull Display display) {
        Point smallestSize = new Point();
        Point largestSize;
        // From API 17 both points equal the real size. On API 16, getCurrentSizeRange fills in the
        // smallest and largest app sizes across orientations. Older versions copy the current size
        // into both points, so the range collapses to a single size.
        if (Build.VERSION.SDK_INT >= JELLY_BEAN_MR1) {
            // このモードでは、ナビゲーションのサイズを含める
            display.getRealSize(smallestSize);
            largestSize = new Point(smallestSize);
        } else if (Build.VERSION.SDK_INT >= JELLY_BEAN) {
            largestSize = new Point();
            display.getCurrentSizeRange(smallestSize, largestSize);
        } else if (Build.VERSION.SDK_INT >= HONEYCOMB_MR2) {
            display.getSize(smallestSize);
            largestSize = new Point(smallestSize);
        } else {
            smallestSize.x = display.getWidth();
            smallestSize.y = display.getHeight();
            largestSize = new Point(smallestSize);
        }
        return new Pair<>(smallestSize, largestSize);
    }

    /**
     * ステータスバーの高さを取得する
     */
    @Size(min = 0)
    public static int getStatusBarHeight(@NonNull Resources resources) {
        // getIdentifier returns 0 when the framework has no resource of that name, and then the
        // library's own default dimension is used.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id == 0
                ? resources.getDimensionPixelSize(R.dimen.status_bar_height_default)
                : resources.getDimensionPixelSize(id);
    }

    /**
     * ナビゲーションバーの高さを取得する
     */
    @Size(min = 0)
    public static int getNavigationBarHeight(@NonNull Resources resources) {
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // A missing framework dimension gives 0, which hasNavigationBarOnDisplay treats as no
        // navigation bar.
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }

    @SuppressWarnings("WeakerAccess")
    public static boolean hasNavigationBarOnDisplay(@NonNull Display display,
                                                    @NonNull Resources resources) {
        // Display#getRealSizeはナビゲーションバーのサイズも含むため、ナビゲーションバーのサイズを除いて考える
        Point realDisplaySize = new Point();
        getRealSize(display, realDisplaySize);
        Point displaySize = new Point();
        if (Build.VERSION.SDK_INT >= HONEYCOMB_MR2) {
            display.getSize(displaySize);
        } else {
            displaySize.x = display.getWidth();
            displaySize.y = display.getHeight();
        }
        int navigationBarHeight = getNavigationBarHeight(resources);
        // The bar is found when adding its height to either app dimension gives the real size,
        // which covers a bar at the bottom or at the side. Example: real 1080x1920, app 1080x1776
        // and bar 144 give 1776 + 144 = 1920, so true. Below KITKAT, getRealSize also returns the
        // app size, so neither sum can match a positive bar height and the result is false.
        return navigationBarHeight > 0
                && ((displaySize.x + navigationBarHeight == realDisplaySize.x)
                || (displaySize.y + navigationBarHeight == realDisplaySize.y));
    }

    private static void getRealSize(@NonNull Display display, @NonNull Point point) {
        // Unlike getSize above, this reads the real size only from KITKAT onward.
        if (Build.VERSION.SDK_INT >= KITKAT) {
            display.getRealSize(point);
        } else if (Build.VERSION.SDK_INT >= HONEYCOMB_MR2) {
            display.getSize(point);
        } else {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
    }

    /**
     * TextViewのテキストの先頭側にアイコンをセットする
     */
    @MainThread
    public static void setCompoundDrawablesToStart(
            @NonNull TextView textView,
            @NonNull Drawable start,
            boolean isRtl) {
        // From API 17 the relative setter puts the icon at the start for the layout direction and
        // sizes it by its intrinsic bounds. Below that, isRtl picks the right or left slot, and
        // setCompoundDrawables draws the icon with whatever bounds it already has.
        if (Build.VERSION.SDK_INT >= JELLY_BEAN_MR1) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    start, null, null, null);
        } else {
            if (isRtl) {
                textView.setCompoundDrawables(null, null, start, null);
            } else {
                textView.setCompoundDrawables(start, null, null, null);
            }
        }
    }

    /**
     * TextViewのテキストの末尾側にアイコンを重ねる
     */
    @MainThread
    public static void maskCompoundDrawableToEnd(
            @NonNull TextView textView,
            @NonNull Drawable end,
            boolean isRtl) {
        if (Build.VERSION.SDK_INT >= JELLY_BEAN_MR1) {
            // The relative array holds start, top, end and bottom; only the end slot is replaced
            // and the other three drawables are kept. Below API 17 the end side is the left slot
            // when isRtl is true and the right slot otherwise.
            Drawable[] drawables = textView.getCompoundDrawablesRelative();
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    drawables[0],
                    drawables[1],
                    end,
                    drawables[3]);
        } else {
            Drawable[] drawables = textView.getCompoundDrawables();
            if (isRtl) {
                textView.setCompoundDrawables(end, drawables[1], drawables[2], drawables[3]);
            } else {
                textView.setCompoundDrawables(drawables[0], drawables[1], end, drawables[3]);
            }
        }
    }

    /**
     * TextViewのテキストフェイスをリセットする
     */
    @MainThread
    public static void resetTypeFace(@NonNull TextView text) {
        // Below LOLLIPOP the current typeface is left as it is.
        if (Build.VERSION.SDK_INT >= LOLLIPOP) {
            text.setTypeface(null);
        }
    }

    @NonNull
    @SuppressWarnings("deprecation")
    public static LayoutInflater getSelectableItemBackgroundInflater(@NonNull Activity activity) {
        // Before LOLLIPOP, devices whose lower-cased manufacturer name begins with the checked
        // prefix get the activity's inflater, which carries the activity theme; every other case
        // inflates with the application context.
        if (Build.VERSION.SDK_INT < LOLLIPOP
                && !TextUtils.isEmpty(Build.MANUFACTURER)
                && Build.MANUFACTURER.toLowerCase().startsWith("sony")) {
            return activity.getLayoutInflater();
        } else {
            return LayoutInflater.from(activity.getApplicationContext());
        }
    }

    /**
     * API17未満では独自にIDを生成し、それ以外は{@link View#generateViewId()}に任せる。
     */
    public static int generateViewId() {
        return Build.VERSION.SDK_INT < JELLY_BEAN_MR1 ? generateUniqueViewId() : View.generateViewId();
    }

    /**
     * Returns the value it read and stores the next value only if no other thread changed the
     * counter in between; after a lost race the loop reads again and retries. At 0x00FFFFFF that
     * value is returned and the counter restarts at 1, so ids stay between 1 and 0x00FFFFFF.
     */
    private static int generateUniqueViewId() {
        int id, newValue;
        do {
            id = viewIdGenerator.get();
            newValue = id + 1;
            // aaptが生成するIDと重ならない範囲で循環させる
            if (newValue > 0x00FFFFFF) {
                newValue = 1;
            }
        } while (!viewIdGenerator.compareAndSet(id, newValue));
        return id;
    }

}
