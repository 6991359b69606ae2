/*
 * Reads the device's country and language codes, and each method falls back to a fixed default
 * when the value it finds is empty.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 地域化支援.
 *
 */
public final class Localizer
{
	/**
	 * 国コードを取得.
	 *
	 * @param context コンテキスト
	 * @return 国コード
	 */
	@NonNull
	public static String getCountryCode(@NonNull final Context context)
	{
		final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A SIM country code is lowercased, but a code taken from the Locale is returned as Locale
		// gives it, normally upper case, so a "jp" SIM gives "jp" while the same country from the
		// locale alone gives "JP".
		String countryCode = telephonyManager.getSimCountryIso();
		if (TextUtils.isEmpty(countryCode)) {
			Locale locale = Locale.getDefault();
			if (locale == null) {
				locale = Locale.US;
			}

			countryCode = locale.getCountry();
			if (TextUtils.isEmpty(countryCode)) {
				// The last fallback is Locale.US, which gives "US".
				locale = Locale.US;
				countryCode = locale.getCountry();
			}
		} else {
			countryCode = countryCode.toLowerCase();
		}
		return countryCode;
	}

	/**
	 * 言語コードを取得.
	 *
	 * @return 言語コード
	 */
	public static String getLanguageCode()
	{
		Locale locale = Locale.getDefault();
		if (locale == null) {
			locale = Locale.ENGLISH;
		}

		String languageCode = locale.getLanguage();
		if (TextUtils.isEmpty(languageCode)) {
			locale = Locale.ENGLISH;
			languageCode = locale.getLanguage();
		}

		return languageCode.toLowerCase();
	}

	/**
	 * 言語コードを取得.
	 * <p>言語_国 の形式</p>
	 *
	 * @return 言語_国
	 */
	public static String getLanguageCodeWithCountry()
	{
		Locale locale = Locale.getDefault();
		if (locale == null) {
			locale = Locale.ENGLISH;
		}

		// toString joins language and country with "_", so ja_JP becomes "ja_jp" after
		// lowercasing, and a locale with only a language gives just that language.
		String languageCodeWithCountry = locale.toString();
		if (TextUtils.isEmpty(languageCodeWithCountry)) {
			locale = Locale.ENGLISH;
			languageCodeWithCountry = locale.getLanguage();
		}

		return languageCodeWithCountry.toLowerCase();
	}

	/**
	 * コンストラクタ.
	 */
	private Localizer()
	{
	}
}
