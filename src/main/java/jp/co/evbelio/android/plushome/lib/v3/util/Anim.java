/*
 * Runs property animations on views: a rotating, scaling show and hide for a floating action
 * button, alpha fades, and X/Y zooms. Each is built from PropertyValuesHolder values on an
 * ObjectAnimator and started at once. Two listener base classes give empty callbacks, so callers
 * override only the events they need; showFab uses one to make the button visible only when its
 * animation reports its start. clear cancels an animator and strips its listeners, for example the
 * one that fadeIn or fadeOut returns.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.animation.Animation;

import jp.co.evbelio.android.plushome.lib.v3.R;

/**
 * アニメーションスタイル
 * <p>アニメーション定義ファイルは、よく捜索したうえで利用する</p>
 *
 */
public final class Anim
{
	/** タグ */
	public static final String TAG = Anim.class.getName();

	/**
	 * アニメーションリスナ.
	 * <p>アニメーション系はAPIバージョン毎に処理が大きく異なる。
	 * そのため、実装すべきメソッドを設け、コールバックメソッドの順番を明確にする。</p>
	 */
	public abstract static class AnimationListener implements Animation.AnimationListener
	{
		/**
		 * Every callback has an empty body, so a subclass overrides only the ones it needs; the
		 * class has no abstract methods and is abstract only so that it is subclassed rather than
		 * used directly.
		 */
		@Override
		public void onAnimationStart(Animation animation)
		{
		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{
		}
	}

	/**
	 * アニメーションリスナ.
	 * <p>アニメーション系はAPIバージョンに依存が大きい。
	 * 分岐処理の境界のため、実装すべきメソッドを設け、コールバックメソッドの順番を明確にする。</p>
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public abstract static class AnimatorListener implements Animator.AnimatorListener
	{
		/**
		 * As with AnimationListener above, every callback is empty; showFab subclasses this
		 * anonymously and overrides only onAnimationStart.
		 */
		@Override
		public void onAnimationStart(Animator animation)
		{
		}

		@Override
		public void onAnimationCancel(Animator animation)
		{
		}

		@Override
		public void onAnimationRepeat(Animator animation)
		{
		}

		@Override
		public void onAnimationEnd(Animator animation)
		{
		}
	}

	/**
	 * ＦＡＢ表示.
	 * <p>API 11 以前の場合は正しく動作しない。</p>
	 *
	 * @param context    Activity
	 * @param button     ＦＡＢボタン
	 * @param startDelay スタート遅延 msec
	 * @param animating  アニメーションする場合は true
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@MainThread
	public static void showFab(@NonNull final Context context,
							   @NonNull final View button,
							   @Size(min = 0) final int startDelay,
							   final boolean animating)
	{
		// Without animation the button becomes visible at once, upright and at full size, even
		// after an animated hideFab left it turned and at scale 0.
		if (!animating) {
			button.setRotation(0.0f);
			button.setScaleX(1.0f);
			button.setScaleY(1.0f);
			button.setVisibility(View.VISIBLE);
		} else {
			final Resources res = context.getResources();
			// Rotation starts at 180 degrees, where an animated hideFab stops, so a hide then a
			// show adds up to one full turn: 0 to 180, then 180 to 360, which shows the same as 0.
			final PropertyValuesHolder propertyValuesHolderRotation = PropertyValuesHolder.ofFloat("rotation", 180.0f, 360.0f);
			final PropertyValuesHolder propertyValuesHolderScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f);
			final PropertyValuesHolder propertyValuesHolderScaleY = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f);

			final ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(button,
					propertyValuesHolderRotation,
					propertyValuesHolderScaleX,
					propertyValuesHolderScaleY);
			// The duration comes from an integer resource that hideFab also reads, so both
			// directions take the same time.
			objectAnimator.setDuration(res.getInteger(R.integer.animation_duration_fab));
			objectAnimator.setInterpolator(new FastOutSlowInInterpolator());
			// The button is made visible from the listener rather than before start(), so it
			// appears only once the animator reports that it has started.
			objectAnimator.addListener(new AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation)
				{
					button.setVisibility(View.VISIBLE);
				}
			});
			// A start delay is set only when positive; zero or a negative value leaves the
			// animator at its default of no delay.
			if (startDelay > 0) {
				objectAnimator.setStartDelay(startDelay);
			}
			objectAnimator.start();
		}
	}

	/**
	 * ＦＡＢ非表示.
	 * <p>API 11 以前の場合は正しく動作しない。</p>
	 *
	 * @param context    Activity
	 * @param button     ＦＡＢボタン
	 * @param animating  アニメーションする場合は true
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@MainThread
	public static void hideFab(@NonNull final Context context,
							   @NonNull final View button,
							   final boolean animating)
	{
		// Without animation only visibility changes: rotation and scale keep their current values,
		// and INVISIBLE keeps the button's layout space.
		if (!animating) {
			button.setVisibility(View.INVISIBLE);
		} else {
			final Resources res = context.getResources();
			// This mirrors the animated show: rotation runs 0 to 180 degrees and scale runs 1 to
			// 0.
			final PropertyValuesHolder propertyValuesHolderRotation = PropertyValuesHolder.ofFloat("rotation", 0.0f, 180.0f);
			final PropertyValuesHolder propertyValuesHolderScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.0f);
			final PropertyValuesHolder propertyValuesHolderScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.0f);

			final ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(button,
					propertyValuesHolderRotation,
					propertyValuesHolderScaleX,
					propertyValuesHolderScaleY);
			objectAnimator.setDuration(res.getInteger(R.integer.animation_duration_fab));
			objectAnimator.setInterpolator(new FastOutSlowInInterpolator());
			// No listener is attached and visibility is not changed, so after an animated hide the
			// view stays VISIBLE at scale 0 and rotation 180, the state from which showFab's
			// animated branch starts.
			objectAnimator.start();
		}
	}

	/**
	 * フェードインオブジェクト取得.
	 *
	 * @param target           アニメーション対象
	 * @param duration         持続時間 msec
	 * @param startDelay       スタート遅延 msec
	 * @param animatorListener リスナ
	 * @return オブジェクト
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@MainThread
	@NonNull
	private static ObjectAnimator getFadeInObject(@NonNull final View target,
												  @Size(min = 0) final long duration,
												  @Size(min = 0) final long startDelay,
												  @Nullable final AnimatorListener animatorListener)
	{
		// The animator is built but not started. No interpolator is set, so the ObjectAnimator
		// default applies, unlike the FAB and zoom animations, which use
		// FastOutSlowInInterpolator.
		final PropertyValuesHolder propertyValuesHolderAlpha = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);
		final ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(target, propertyValuesHolderAlpha);
		objectAnimator.setDuration(duration);
		// The delay is set even when it is zero, unlike showFab, which skips values that are not
		// positive.
		objectAnimator.setStartDelay(startDelay);
		if (animatorListener != null) {
			objectAnimator.addListener(animatorListener);
		}
		return objectAnimator;
	}

	/**
	 * フェードアウトオブジェクト取得.
	 *
	 * @param target           アニメーション対象
	 * @param duration         持続時間 msec
	 * @param startDelay       スタート遅延 msec
	 * @param animatorListener リスナ
	 * @return オブジェクト
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@MainThread
	@NonNull
	private static ObjectAnimator getFadeOutObject(@NonNull final View target,
												   @Size(min = 0) final long duration,
												   @Size(min = 0) final long startDelay,
												   @Nullable final AnimatorListener animatorListener)
	{
		// This is the same as getFadeInObject with alpha running 1 to 0; visibility is untouched,
		// so a faded-out view remains VISIBLE and keeps its layout space.
		final PropertyValuesHolder propertyValuesHolderAlpha = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);
		final ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(target, propertyValuesHolderAlpha);
		objectAnimator.setDuration(duration);
		objectAnimator.setStartDelay(startDelay);
		if (animatorListener != null) {
			objectAnimator.addListener(animatorListener);
		}
		return objectAnimator;
	}

	/**
	 * フェードイン.
	 *
	 * @param target           アニメーション対象
	 * @param duration         持続時間 msec
	 * @param startDelay       スタート遅延 msec
	 * @param animatorListener リスナ
	 * @return オブジェクト
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@MainThread
	@Nullable
	public static ObjectAnimator fadeIn(@NonNull final View target,
										@Size(min = 0) final long duration,
										@Size(min = 0) final long startDelay,
										@Nullable final AnimatorListener animatorListener)
	{
		// The animator starts immediately and is returned running, so the caller can keep it,
		// cancel it or pass it to clear.
		final ObjectAnimator objectAnimator = getFadeInObject(target, duration, startDelay, animatorListener);
		objectAnimator.start();
		return objectAnimator;
	}

	/**
	 * フェードアウト.
	 *
	 * @param target           アニメーション対象
	 * @param duration         持続時間 msec
	 * @param startDelay       スタート遅延 msec
	 * @param animatorListener リスナ
	 * @return オブジェクト
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@MainThread
	@Nullable
	public static ObjectAnimator fadeOut(@NonNull final View target,
										 @Size(min = 0) final long duration,
										 @Size(min = 0) final long startDelay,
										 @Nullable final AnimatorListener animatorListener)
	{
		// This is the same as fadeIn; the returned animator can be handed to clear to stop a fade
		// part way.
		final ObjectAnimator objectAnimator = getFadeOutObject(target, duration, startDelay, animatorListener);
		objectAnimator.start();
		return objectAnimator;
	}

	/**
	 * ズームイン.
	 *
	 * @param target           アニメーション対象
	 * @param duration         持続時間 msec
	 * @param startDelay       スタート遅延 msec
	 * @param animatorListener リスナ
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@MainThread
	public static void zoomIn(@NonNull final View target,
							  @Size(min = 0) final long duration,
							  @Size(min = 0) final long startDelay,
							  @Nullable final AnimatorListener animatorListener)
	{
		// Both axes scale together from 0 to 1 around the view's pivot, which by default is its
		// centre.
		final PropertyValuesHolder propertyValuesHolderScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f);
		final PropertyValuesHolder propertyValuesHolderScaleY = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f);
		final ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(target, propertyValuesHolderScaleX, propertyValuesHolderScaleY);
		objectAnimator.setDuration(duration);
		objectAnimator.setStartDelay(startDelay);
		objectAnimator.setInterpolator(new FastOutSlowInInterpolator());
		if (animatorListener != null) {
			objectAnimator.addListener(animatorListener);
		}

		// The animator is not returned, so a caller can reach it only through the Animator passed
		// to its listener callbacks.
		objectAnimator.start();
	}

	/**
	 * ズームアウト.
	 *
	 * @param target           アニメーション対象
	 * @param duration         持続時間 msec
	 * @param startDelay       スタート遅延 msec
	 * @param animatorListener リスナ
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@MainThread
	public static void zoomOut(@NonNull final View target,
							   @Size(min = 0) final long duration,
							   @Size(min = 0) final long startDelay,
							   @Nullable final AnimatorListener animatorListener)
	{
		// The view ends at scale 0 with visibility untouched, so it stays VISIBLE but shrunk;
		// zoomIn, which starts from 0, reverses it.
		final PropertyValuesHolder propertyValuesHolderScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.0f);
		final PropertyValuesHolder propertyValuesHolderScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.0f);
		final ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(target, propertyValuesHolderScaleX, propertyValuesHolderScaleY);
		objectAnimator.setDuration(duration);
		objectAnimator.setStartDelay(startDelay);
		objectAnimator.setInterpolator(new FastOutSlowInInterpolator());
		if (animatorListener != null) {
			objectAnimator.addListener(animatorListener);
		}

		objectAnimator.start();
	}

	/**
	 * ValueAnimatorを空にする.
	 *
	 * @param valueAnimator アニメーション
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static void clear(@Nullable final ValueAnimator valueAnimator)
	{
		// A null animator is accepted and ignored.
		if (valueAnimator == null) {
			return;
		}
		// isStarted is also true during a start delay, while isRunning is still false, so checking
		// both cancels a delayed animator too.
		if (valueAnimator.isStarted() || valueAnimator.isRunning()) {
			valueAnimator.cancel();
		}
		// Listeners are removed only after cancel, so they still get the cancel and end callbacks
		// that cancel delivers, and none later if the animator is started again.
		valueAnimator.removeAllUpdateListeners();
		valueAnimator.removeAllListeners();
	}
}
