/*
 * Runs a static live wallpaper that draws one bundled image, scaled to cover the screen and panned
 * with the launcher's page offsets. The service records the display size once in onCreate. Each
 * engine it creates loads and scales its own copy of the image. Visibility and offset callbacks
 * redraw through drawFrame, which shifts the image by the offset fraction of the overflow beyond
 * the display. The engine's onDestroy releases that copy.
 */
package jp.co.evbelio.android.plus_theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import jp.co.evbelio.android.plushome.lib.v3.util.Log;
import jp.co.evbelio.android.plushome.lib.v3.util.ViewCompat;
import jp.co.evbelio.android.plushome.lib.v3.util.WallpaperLoader;

public class HomeWallpaperService extends WallpaperService {
    public static final String TAG = HomeWallpaperService.class.getName();

    /**
     * Filled once in onCreate and read by every engine. Engines are created only after the
     * service's onCreate has run, so these values are set before the constructor reads them.
     */
    private int mDisplayWidth;
    private int mDisplayHeight;

    //========================================
    // Overrides
    //========================================

    @Override
    public void onCreate() {
        Log.d(TAG);
        super.onCreate();
        WindowManager manager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Point x and y are taken as the display width and height in pixels. They are not
        // refreshed later, for example on rotation.
        Point size = ViewCompat.getSize(manager.getDefaultDisplay());
        mDisplayWidth = size.x;
        mDisplayHeight = size.y;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG);
        super.onDestroy();
    }

    @Override
    public WallpaperService.Engine onCreateEngine() {
        // Each call makes a new engine with its own scaled bitmap, so a preview and the active
        // wallpaper hold separate copies.
        return new HomeEngine();
    }


    //========================================
    // Inner Class
    //========================================

    public class HomeEngine extends WallpaperService.Engine {
        /**
         * Null when loading failed. drawFrame then draws nothing and onDestroy skips recycling.
         */
        private Bitmap mBitmap;
        /**
         * Fractions from onOffsetsChanged, normally 0 to 1. They start at 0, so before the first
         * offset callback the image is drawn from its top-left.
         */
        private float mOffsetX;
        private float mOffsetY;
        /**
         * Created on the first draw and reset on later ones, so the same instance is reused for
         * every frame.
         */
        private Matrix mMatrix;

        //========================================
        // Constructor
        //========================================

        HomeEngine() {
            super();
            Log.d(TAG);

            Point scaledSize = new Point();
            // The scaledSize point is passed in, but its contents are not used afterwards.
            Bitmap bitmap = WallpaperLoader.load(getApplicationContext(), getResources(), R.drawable.wallpaper_1, scaledSize);
            if (bitmap != null) {
                float scaleW = (float) mDisplayWidth / bitmap.getWidth();
                float scaleH = (float) mDisplayHeight / bitmap.getHeight();
                // The larger factor makes the image cover both dimensions. For example, a
                // 1000x1000 image on a 1080x1920 display gives scaleW 1.08 and scaleH 1.92, so
                // scale 1.92 yields 1920x1920: the height fits exactly and 840 pixels of width
                // overflow.
                float scale = Math.max(scaleW, scaleH);
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                mBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap can hand back the source object itself when no scaling is needed.
                // The source is recycled only when a separate copy was made, which keeps the
                // displayed bitmap valid.
                if (!bitmap.isRecycled() && !mBitmap.equals(bitmap)) {
                    bitmap.recycle();
                }
            }
        }


        //========================================
        // Overrides
        //========================================

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            Log.d(TAG);
            super.onCreate(surfaceHolder);
        }

        @Override
        public void onDestroy() {
            Log.d(TAG);
            super.onDestroy();
            // Recycle errors are only logged, so engine teardown always finishes.
            try {
                if (mBitmap != null && !mBitmap.isRecycled()) {
                    mBitmap.recycle();
                }
            } catch (Throwable e) {
                Log.e(TAG, e);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            Log.d(TAG);
            super.onVisibilityChanged(visible);
            // Redraws only on becoming visible. Hidden surfaces are left untouched.
            if (visible) {
                drawFrame();
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            Log.d(TAG);
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            Log.d(TAG);
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            mOffsetX = xOffset;
            mOffsetY = yOffset;
            // Every offset change redraws at once, which gives the pan effect while the user
            // swipes between home pages.
            drawFrame();
        }


        //========================================
        // Private
        //========================================

        private void drawFrame() {
            // Skips drawing when no image loaded or it was already recycled by onDestroy.
            if (mBitmap != null && !mBitmap.isRecycled()) {
                SurfaceHolder holder = getSurfaceHolder();
                Canvas c = null;
                try {
                    // lockCanvas can return null when the surface is not ready. That case draws
                    // nothing and posts nothing.
                    c = holder.lockCanvas();
                    if (c != null) {
                        // Clears to black first, so any area the image leaves uncovered is not
                        // left with stale pixels.
                        c.drawColor(Color.BLACK);
                        float dx = mBitmap.getWidth() - mDisplayWidth;
                        float dy = mBitmap.getHeight() - mDisplayHeight;
                        if (mMatrix == null) {
                            mMatrix = new Matrix();
                        } else {
                            mMatrix.reset();
                        }
                        // The overflow times the offset picks the visible window. With 840 pixels
                        // of width overflow and xOffset 0.5, the image moves left by 420, showing
                        // its centre. When an axis has no overflow, that axis does not move.
                        mMatrix.postTranslate(-dx * mOffsetX, -dy * mOffsetY);
                        c.drawBitmap(mBitmap, mMatrix, null);
                    }
                } finally {
                    // The canvas is posted only if it was locked. The finally block keeps the
                    // surface from staying locked if drawing throws.
                    if (c != null) {
                        holder.unlockCanvasAndPost(c);
                    }
                }
            }
        }
    }
}
