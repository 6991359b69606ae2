/*
 * Packs several key parts into one string joined by "/" and unpacks it again, and generate
 * supplies a random UUID for fresh keys. split pads its result with empty strings up to the
 * requested length.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import java.util.UUID;

/**
 * 複合KEY
 * <p>DBなどで複数のキーをFireBaseやSharedPreferenceなどの単一キーに格納する。
 * 複数キーを格納するために利用する。</p>
 */
public class CompositeKey
{
	public static final String DELIMITER = "/";

	@NonNull
	public static String generate()
	{
		return UUID.randomUUID().toString();
	}

	@NonNull
	public static String join(@NonNull final Object... keys)
	{
		// Each part goes through String.valueOf, so a null part becomes "null"; join("a", 1) gives
		// "a/1".
		final int len = keys.length;
		if (len == 0) {
			return "";
		} else if (len == 1) {
			return String.valueOf(keys[0]);
		}

		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			sb.append(String.valueOf(keys[i]));
			if (i < len - 1) {
				sb.append(DELIMITER);
			}
		}
		return sb.toString();
	}

	@NonNull
	public static String[] split(@Nullable final String compositeKey,
								 @Size(min = 0) final int len)
	{
		if (compositeKey == null) {
			return empty(len);
		}
		// String.split reads the delimiter as a regex and drops trailing empty parts, so "a//"
		// with len 3 comes back as ["a", "", ""] after padding, while a part that itself contains
		// "/" splits into extra pieces.
		final String[] split = compositeKey.split(DELIMITER);
		if (split.length == 0) {
			return empty(len);
		} else if (split.length < len) {
			final String[] splitFix = new String[len];
			for (int i = 0; i < len; i++) {
				if (i < split.length) {
					splitFix[i] = split[i];
				} else {
					splitFix[i] = "";
				}
			}
			return splitFix;
		} else {
			// An array with more parts than len is returned unchanged, so "a/b/c" with len 2 gives
			// three elements.
			return split;
		}
	}

	@NonNull
	private static String[] empty(@Size(min = 0) final int len)
	{
		final String[] empty = new String[len];
		for (int i = 0; i < empty.length; i++) {
			empty[i] = "";
		}
		return empty;
	}
}
