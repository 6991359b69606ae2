package jp.co.evbelio.android.plushome.lib.v3.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * ログ
 * <p>一般的なログのほか、フロー把握を容易にするログサポートを提供</p>
 *
 */
public final class Log
{
	/**
	 * コンストラクタ.
	 */
	private Log()
	{
	}

	/**
	 * デバッグログ.
	 * <p>処理状態をログ出力する</p>
	 *
	 * @param tag ログタグ
	 */
	public static void d(@NonNull final String tag)
	{
		android.util.Log.d(tag, getInformation());
	}

	/**
	 * デバッグログ.
	 *
	 * @param tag       ログタグ
	 * @param debugWord デバッグワード
	 */
	public static void d(@NonNull final String tag,
						 @Nullable final Object debugWord)
	{
		android.util.Log.d(tag, getInformation() + debugWord);
	}

	/**
	 * エラーログ.
	 *
	 * @param tag  ログタグ
	 * @param word エラーワード.
	 */
	public static void e(@NonNull final String tag,
						 @Nullable final Object word)
	{
		android.util.Log.e(tag, getInformation() + " " + word);
	}

	/**
	 * エラーログ.
	 *
	 * @param tag        ログタグ
	 * @param throwable 例外
	 */
	public static void e(@NonNull final String tag,
						 @Nullable final Throwable throwable)
	{
		android.util.Log.e(tag, getInformation() + " " + (throwable == null ? "null" : (throwable.toString() + " " + throwable.getMessage())));
	}

	/**
	 * 現時刻を取得.
	 * <p>到達時間計算等で利用する</p>
	 *
	 * @return nano second
	 */
	public static long t()
	{
		return System.nanoTime();
	}

	/**
	 * 実行時間ログ.
	 * <p>至達時間計測としてログを記録する</p>
	 *
	 * @param tag      ログタグ
	 * @param workName 処理名
	 * @param begin    処理開始時間 {@link #t()}で取得する
	 * @return 取得時間Nano second
	 */
	public static long t(@NonNull final String tag,
						 @Nullable final String workName,
						 final long begin)
	{
		// Divides nanoseconds by 1000000 to get milliseconds, for example 2500000 ns is 2.5 ms.
		final float msec = (System.nanoTime() - begin) / 1000000f;
		android.util.Log.d(tag, "time " + workName + " " + msec + " ms");
		// Returns a fresh timestamp taken after logging, so chained calls also time the logging
		// itself.
		return System.nanoTime();
	}

	/**
	 * 実行情報.
	 * <p>{@link Thread#currentThread()}のスタックトレースから実行情報を取得する</p>
	 *
	 * @return 実行情報
	 */
	@NonNull
	private static String getInformation()
	{
		// Depth 5 depends on this exact call chain, from getStackTrace through getStack,
		// getInformation and d or e to the caller; adding or removing a wrapper method shifts
		// which frame is reported.
		final int callerDepth = 5;
		return getStack(callerDepth);
	}

	/**
	 * スタック情報取得.
	 *
	 * @param traceNo スタックトレース番号
	 * @return 文字列
	 */
	@NonNull
	private static String getStack(final int traceNo)
	{
		final StackTraceElement stackTraceElements[] = Thread.currentThread().getStackTrace();
		if (stackTraceElements == null) {
			return "";
		}
		// Stacks too short for the requested depth give an empty string instead of throwing.
		if (stackTraceElements.length <= traceNo) {
			return "";
		}
		final StackTraceElement info = stackTraceElements[traceNo];
		if (info == null) {
			return "";
		}
		String infoFileName = info.getClassName();
		// Only the simple class name is kept: com.example.Foo becomes Foo, and nested classes keep
		// their $ part.
		final int position = infoFileName.lastIndexOf(".");
		if (position != -1) {
			infoFileName = infoFileName.substring(position + 1);
		}
		final StringBuilder sb = new StringBuilder();
		sb.append(infoFileName).append(".").append(info.getMethodName()).append("[").append(info.getLineNumber()).append("]");
		if (info.isNativeMethod()) {
			sb.append("N");
		}
		return sb.toString();
	}
}
