package jp.co.evbelio.android.plushome.lib.v3.util;

import android.support.annotation.Size;
import android.support.annotation.WorkerThread;

/**
 * {@link Thread#sleep(long)}の処理に掛かった時間を考慮するのに使います。
 */
public final class Sleeper {

    private Sleeper() {
    }

    /**
     * 処理の開始時間を返します。<br />
     * <strong>{@link System#nanoTime()}と同じ処理をします。</strong>
     *
     * @return 1ナノ秒単位の時間
     */
    @Size(min = 0)
    public static long beginNanoTime() {
        return System.nanoTime();
    }

    /**
     * 処理の開始時間からの差分ミリ秒単位の時間を返します。<br />
     * 処理の開始時刻は、{@link #beginNanoTime()}が規定します。<br />
     * <strong>{@link Sleeper#beginNanoTime()}で取得した開始時刻を引数にしてください。
     * </strong>
     *
     * @param processingBeginNanoTime 1ナノ秒単位の処理の開始時刻
     * @return 1ミリ秒単位の時間
     */
    @Size(min = 0)
    public static long processingMilliTime(@Size(min = 0) long processingBeginNanoTime) {
        // The difference is divided as a float, so whole milliseconds are truncated toward zero;
        // for example 2,500,000 ns gives 2 ms.
        return (long) ((System.nanoTime() - processingBeginNanoTime) / 1000000f);
    }

    /**
     * 処理の開始時刻からミリ秒指定の時間だけ待機します。<br />
     * 処理の開始時刻は、{@link #beginNanoTime()}が規定します。<br />
     * <strong>{@link Sleeper#beginNanoTime()}で取得した開始時刻を引数にしてください。
     * </strong>
     *
     * @param sleepMilliTime 1ミリ秒単位の時間
     * @param processingBeginNanoTime 1ナノ秒単位の処理の開始時刻
     * @return 待ち時間
     */
    @Size(min = 0)
    @WorkerThread
    public static long sleep(
            @Size(min = 0) long sleepMilliTime,
            @Size(min = 0) long processingBeginNanoTime) {
        // Time already spent is subtracted, so a 100 ms sleep after 30 ms of work waits only 70
        // ms.
        long processingMilliTime = processingMilliTime(processingBeginNanoTime);
        sleepMilliTime -= processingMilliTime;
        // A zero or negative remainder means the work overran the target, so no sleep happens but
        // the negative value is still returned.
        if (sleepMilliTime > 0) {
            sleep(sleepMilliTime);
        }
        return sleepMilliTime;
    }

    /**
     * ミリ秒指定の分だけ待機します。
     *
     * @param sleepTime 1ミリ秒単位の時間
     */
    @WorkerThread
    public static void sleep(@Size(min = 0) long sleepTime) {
        try {
            // An interrupt ends the wait early; the thread's interrupt status is restored so the
            // caller still sees it was cancelled.
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

}
