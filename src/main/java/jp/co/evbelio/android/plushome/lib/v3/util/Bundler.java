package jp.co.evbelio.android.plushome.lib.v3.util;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

/**
 * Bundleサポートクラス.
 *
 */
public final class Bundler
{
	/**
	 * コンストラクタ.
	 */
	private Bundler()
	{
	}

	/**
	 * Bundleから値を取得する.
	 * <p>値はboolean型である事が前提</p>
	 *
	 * @param bundle 格納場所
	 * @param name   キー名
	 * @return 取得値
	 */
	public static boolean b(@Nullable final Bundle bundle,
							@NonNull final String name)
	{
		return b(bundle, name, false);
	}

	/**
	 * Bundleから値を取得する.
	 * <p>値はboolean型である事が前提</p>
	 *
	 * @param bundle       格納場所
	 * @param name         キー名
	 * @param defaultValue デフォルト値
	 * @return 取得値
	 */
	public static boolean b(@Nullable final Bundle bundle,
							@NonNull final String name,
							final boolean defaultValue)
	{
		// A null or empty bundle returns the default without a lookup.
		if (bundle == null || bundle.isEmpty()) {
			return defaultValue;
		}
		return bundle.getBoolean(name, defaultValue);
	}

	/**
	 * Bundleから値を取得する.
	 * <p>値はboolean型である事が前提</p>
	 * <p>Activityの状態保存用Bundle → Aruguments → デフォルト値という優先順位</p>
	 *
	 * @param savedInstanceState    Activityの状態保存用Bundle
	 * @param arguments             Aruguments
	 * @param name                  キー名
	 * @param defaultValue          デフォルト値
	 * @return 取得値
	 */
	public static boolean b(@Nullable final Bundle savedInstanceState,
							@Nullable final Bundle arguments,
							@NonNull final String name,
							final boolean defaultValue)
	{
		boolean value = defaultValue;

		// A saved state without this key, empty or not, is passed over for arguments, so the
		// default comes only when neither holds it.
		if (savedInstanceState == null || !savedInstanceState.containsKey(name)) {
			if (arguments == null || arguments.isEmpty()) {
			} else {
				value = arguments.getBoolean(name, defaultValue);
			}
		} else {
			value = savedInstanceState.getBoolean(name, defaultValue);
		}

		return value;
	}

	/**
	 * Bundleから値を取得する.
	 * <p>値はint型である事が前提</p>
	 *
	 * @param bundle 格納場所
	 * @param name   キー名
	 * @return 取得値
	 */
	public static int i(@Nullable final Bundle bundle,
						@NonNull final String name)
	{
		return i(bundle, name, 0);
	}

	/**
	 * Bundleから値を取得する.
	 * <p>値はint型である事が前提</p>
	 *
	 * @param bundle        格納場所
	 * @param name          キー名
	 * @param defaultValue  デフォルト値
	 * @return 取得値
	 */
	public static int i(@Nullable final Bundle bundle,
						@NonNull final String name,
						final int defaultValue)
	{
		if (bundle == null || bundle.isEmpty()) {
			return defaultValue;
		}
		return bundle.getInt(name, defaultValue);
	}

	/**
	 * Bundleから値を取得する.
	 * <p>値はint型である事が前提</p>
	 * <p>Activityの状態保存用Bundle → Aruguments → デフォルト値という優先順位</p>
	 *
	 * @param savedInstanceState    Activityの状態保存用Bundle
	 * @param arguments             Aruguments
	 * @param name                  キー名
	 * @param defaultValue          デフォルト値
	 * @return 取得値
	 */
	public static int i(@Nullable final Bundle savedInstanceState,
						@Nullable final Bundle arguments,
						@NonNull final String name,
						final int defaultValue)
	{
		int value = defaultValue;

		if (savedInstanceState == null || savedInstanceState.isEmpty()) {
		} else {
			// Integer.MIN_VALUE marks a missing key, so a saved value that really is
			// Integer.MIN_VALUE is ignored and arguments are read instead.
			value = savedInstanceState.getInt(name, Integer.MIN_VALUE);
			if (value != Integer.MIN_VALUE) {
				// 保存されている場合はその値を返す
				return value;
			}
		}

		if (arguments == null || arguments.isEmpty()) {
			value = defaultValue;
		} else {
			value = arguments.getInt(name, defaultValue);
		}

		return value;
	}

	/**
	 * Bundleに設定されているかを確認する.
	 *
	 * @param intent Activityのインテント
	 * @param name   キー名
	 * @return 設定されていない場合は true
	 */
	public static boolean isEmpty(@Nullable final Intent intent,
								  @NonNull final String name)
	{
		if (intent == null) {
			return true;
		}
		return isEmpty(intent.getExtras(), name);
	}

	/**
	 * Bundleに設定されているかを確認する.
	 *
	 * @param extras Activityの状態保存用Bundle
	 * @param name   キー名
	 * @return 設定されていない場合は true
	 */
	public static boolean isEmpty(@Nullable final Bundle extras,
								  @NonNull final String name)
	{
		// Only null or empty text counts as empty; any other stored type, even 0 or false, counts
		// as set.
		if (extras == null || extras.isEmpty()) {
			return true;
		}
		final Object object = extras.get(name);
		if (object == null) {
			return true;
		} else {
			if (object instanceof CharSequence) {
				return TextUtils.isEmpty((CharSequence) object);
			}
		}
		return false;
	}

	/**
	 * 値を取得する.
	 *
	 * @param intent Activityのインテント
	 * @param name   キー名
	 * @return 値
	 */
	public static String s(@Nullable final Intent intent,
						   @NonNull final String name)
	{
		return s(intent, name, null);
	}

	/**
	 * 値を取得する.
	 *
	 * @param intent       Activityのインテント
	 * @param name         キー名
	 * @param defaultValue デフォルト値
	 * @return 値
	 */
	public static String s(@Nullable final Intent intent,
						   @NonNull final String name,
						   @Nullable final String defaultValue)
	{
		if (intent == null) {
			return defaultValue;
		}
		final Bundle bundle = intent.getExtras();
		return s(bundle, name, defaultValue);
	}

	/**
	 * 値を取得する.
	 *
	 * @param bundle           格納場所
	 * @param name             キー名
	 * @return 取得値
	 */
	@Nullable
	public static String s(@Nullable final Bundle bundle,
						   @NonNull final String name)
	{
		return s(bundle, name, null);
	}

	/**
	 * Bundleから値を取得する.
	 *
	 * @param bundle           格納場所
	 * @param name             キー名
	 * @param defaultValue     デフォルト値
	 * @return 取得値
	 */
	@Nullable
	public static String s(@Nullable final Bundle bundle,
						   @NonNull final String name,
						   @Nullable final String defaultValue)
	{
		String value = null;
		if (bundle != null && !bundle.isEmpty()) {
			// getString gives null for a key that holds another type, so that case also falls back
			// to the default.
			value = bundle.getString(name);
		}
		// An empty string stored under the key is replaced by defaultValue too.
		if (TextUtils.isEmpty(value)) {
			value = defaultValue;
		}
		return value;
	}
}
