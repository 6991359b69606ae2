package jp.co.evbelio.android.plushome.lib.v3.util;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Set;

import jp.co.evbelio.android.plushome.lib.v3.Application;

/**
 * Firebase Analytics / Facebook ロガー.
 */
public final class Analyzer
{
	/** パラメーター最大数 */
	private static final int PARAM_MAX_SIZE = 25;
	/** イベント名最大長 */
	private static final int EVENT_MAX_LENGTH = 32;
	/** パラメーラーのキー名最大長 */
	private static final int PARAM_KEY_MAX_LENGTH = 40;
	/** パラメーターの値最大長 */
	private static final int PARAM_VALUE_MAX_LENGTH = 100;

	/**
	 * 決済成功を記録.
	 * <p>Firebase Analytics リファレンス、eコマース用イベント</p>
	 *
	 * @param context コンテキスト
	 * @param money   決済額
	 */
	public static void logPurchase(@NonNull final Context context,
								   final double money)
	{
		// Firebase and Facebook are logged independently; a null from either getter skips only
		// that sink, so one missing logger never blocks the other.
		final FirebaseAnalytics firebaseAnalytics = getFirebaseAnalytics(context);
		if (firebaseAnalytics != null) {
			final Bundle bundle = new Bundle();
			// The currency is fixed to JPY for both sinks, so money must already be a yen amount.
			bundle.putString(FirebaseAnalytics.Param.CURRENCY, "JPY");
			bundle.putDouble(FirebaseAnalytics.Param.VALUE, money);
			firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);
		}

		final AppEventsLogger appEventsLogger = getAppEventsLogger(context);
		if (appEventsLogger != null) {
			// BigDecimal.valueOf goes through Double.toString, so 1200.0 becomes 1200.0 rather
			// than the long binary expansion new BigDecimal(double) would give.
			final BigDecimal decimal = BigDecimal.valueOf(money);
			final Currency currency = Currency.getInstance("JPY");
			appEventsLogger.logPurchase(decimal, currency);
		}
	}

	/**
	 * 記録.
	 *
	 * @param context     コンテキスト
	 * @param eventNameId イベント名リソースID
	 */
	public static void log(@NonNull final Context context,
						   @StringRes final int eventNameId)
	{
		log(context, context.getString(eventNameId), null);
	}

	/**
	 * 記録.
	 *
	 * @param context   コンテキスト
	 * @param eventName イベント名
	 */
	public static void log(@NonNull final Context context,
						   @NonNull final String eventName)
	{
		log(context, eventName, null);
	}

	/**
	 * パラメーターを含め記録.
	 *
	 * @param context      コンテキスト
	 * @param eventNameId  イベント名リソースID
	 * @param paramKeyId   パラメーターのキーリソースID
	 * @param paramValueId パラメーターの値リソースID
	 */
	public static void logWithParams(@NonNull final Context context,
									 final int eventNameId,
									 final int paramKeyId,
									 final int paramValueId)
	{
		// All three resource IDs are resolved here, so an unknown ID throws before anything is
		// logged.
		logWithParams(context, context.getString(eventNameId), context.getString(paramKeyId), context.getString(paramValueId));
	}

	/**
	 * パラメーターを含め記録.
	 *
	 * @param context      コンテキスト
	 * @param eventNameId  イベント名リソースID
	 * @param paramKeyId   パラメーターのキーリソースID
	 * @param paramValue   パラメーターの値
	 */
	public static void logWithParams(@NonNull final Context context,
									 final int eventNameId,
									 final int paramKeyId,
									 @NonNull final String paramValue)
	{
		logWithParams(context, context.getString(eventNameId), context.getString(paramKeyId), paramValue);
	}

	/**
	 * パラメーターを含め記録.
	 *
	 * @param context      コンテキスト
	 * @param eventName    イベント名
	 * @param paramKey     パラメーターのキー
	 * @param paramValue   パラメーターの値
	 */
	public static void logWithParams(@NonNull final Context context,
									 @NonNull final String eventName,
									 @NonNull final String paramKey,
									 @NonNull final String paramValue)
	{
		final Bundle params = new Bundle();
		// The single key and value are cut to 40 and 100 characters before they go into the
		// bundle.
		addParam(params, paramKey, PARAM_KEY_MAX_LENGTH, paramValue, PARAM_VALUE_MAX_LENGTH);

		log(context, eventName, params);
	}

	/**
	 * パラメーターを含め記録.
	 *
	 * @param context   コンテキスト
	 * @param eventNameId イベント名リソースID
	 * @param params    パラメーター
	 */
	public static void logWithParams(@NonNull final Context context,
									 @StringRes final int eventNameId,
									 @NonNull final Bundle params)
	{
		logWithParams(context, context.getString(eventNameId), params);
	}

	/**
	 * パラメーターを含め記録.
	 *
	 * @param context   コンテキスト
	 * @param eventName イベント名
	 * @param params    パラメーター
	 */
	public static void logWithParams(@NonNull final Context context,
									 @NonNull final String eventName,
									 @NonNull final Bundle params)
	{
		// The caller's bundle is never sent itself; a trimmed copy is built instead, so the
		// caller's bundle is not written to.
		final Set<String> keys = params.keySet();

		final Bundle copy = new Bundle();
		// Only string values survive the copy; other types come back null from getString and are
		// dropped with empty strings.
		addParams(params, copy, keys, PARAM_KEY_MAX_LENGTH, PARAM_VALUE_MAX_LENGTH);

		log(context, eventName, copy);
	}

	/**
	 * パラメーターを追加する.
	 *
	 * @param from              コピー元
	 * @param to                コピー先
	 * @param keys              パラメーターのキーセット
	 * @param paramKeyMaxLength パラメーターのキーの最大長
	 * @param paramValueMaxLength パラメーターの値の最大長
	 */
	private static void addParams(@NonNull final Bundle from,
								  @NonNull final Bundle to,
								  @NonNull final Set<String> keys,
								  final int paramKeyMaxLength,
								  final int paramValueMaxLength)
	{
		// count only rises for entries actually added, so skipped empty values do not use up the
		// 25-parameter budget.
		int count = 0;

		for (final String key : keys) {
			// Once 25 parameters are added the rest are ignored, in whatever order the key set
			// iterates, so which keys are kept is not fixed.
			if (count >= PARAM_MAX_SIZE) {
				break;
			}
			final String valueStr = from.getString(key);
			if (TextUtils.isEmpty(valueStr)) {
				continue;
			}
			addParam(to, key, paramKeyMaxLength, valueStr, paramValueMaxLength);
			count++;
		}
	}

	/**
	 * パラメーターを追加する.
	 *
	 * @param params            パラメーター
	 * @param paramKey          パラメーターのキー
	 * @param paramKeyMaxLength パラメーターのキーの最大長
	 * @param paramValue        パラメーターの値
	 * @param paramValueMaxLength パラメーターの値の最大長
	 */
	private static void addParam(@NonNull final Bundle params,
								 @NonNull String paramKey,
								 final int paramKeyMaxLength,
								 @NonNull String paramValue,
								 final int paramValueMaxLength)
	{
		// Key and value are cut independently, so two long keys that share the same first 40
		// characters collapse into one entry and the later value wins.
		paramKey = cut(paramKey, paramKeyMaxLength);
		paramValue = cut(paramValue, paramValueMaxLength);
		params.putString(paramKey, paramValue);
	}

	/**
	 * 記録.
	 *
	 * @param context   コンテキスト
	 * @param eventName イベント名
	 * @param params    パラメーター
	 */
	private static void log(@NonNull final Context context,
							@NonNull final String eventName,
							@Nullable final Bundle params)
	{
		// The name is cut once and the same cut name goes to both sinks, so they agree on event
		// names longer than 32 characters.
		final String eventNameCut = cut(eventName, EVENT_MAX_LENGTH);

		final FirebaseAnalytics firebaseAnalytics = getFirebaseAnalytics(context);
		if (firebaseAnalytics != null) {
			// params may be null here when called from the plain log overloads.
			firebaseAnalytics.logEvent(eventNameCut, params);
		}

		final AppEventsLogger appEventsLogger = getAppEventsLogger(context);
		if (appEventsLogger != null) {
			appEventsLogger.logEvent(eventNameCut, params);
		}
	}

	/**
	 * 長過ぎるときに後ろからカット.
	 *
	 * @param s   文字列
	 * @param len 最大長
	 * @return カットした文字列
	 */
	@NonNull
	private static String cut(@NonNull final String s,
							  final int len)
	{
		// Cutting keeps the head: with len 32, a 40-character name loses its last 8 characters.
		final int sLen = s.length();
		if (sLen > len) {
			return s.substring(0, len);
		}
		return s;
	}

	/**
	 * {@link FirebaseAnalytics}取得.
	 *
	 * @param context An <code>Activity</code> or an <code>Application</code> object.<br>
	 *                But recommended for use only in Activities.
	 * @return FirebaseAnalytics
	 */
	@Nullable
	private static FirebaseAnalytics getFirebaseAnalytics(@NonNull final Context context)
	{
		// Only an Application context reuses the instance held by Application; any other context
		// asks Application to create a logger for it.
		if (context instanceof Application) {
			Log.d("====", "Application");
			return ((Application) context).getFirebaseAnalytics();
		} else {
			Log.d("====", "Create");
			return Application.createFirebaseAnalytics(context);
		}
	}

	/**
	 * {@link AppEventsLogger}取得.
	 *
	 * @param context An <code>Activity</code> or an <code>Application</code> object.<br>
	 *                But recommended for use only in Activities.
	 * @return AppEventsLogger
	 */
	@Nullable
	private static AppEventsLogger getAppEventsLogger(@NonNull final Context context)
	{
		// Same branching as getFirebaseAnalytics: only an Application context reuses its held
		// logger.
		if (context instanceof Application) {
			Log.d("====", "Application");
			return ((Application) context).getAppEventsLogger();
		} else {
			Log.d("====", "Create");
			return Application.createAppEventLogger(context);
		}
	}

	/**
	 * Static utility only; the private constructor stops instances.
	 */
	private Analyzer()
	{
	}
}
