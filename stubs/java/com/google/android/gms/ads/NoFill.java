/*
 * Part of the ad service's stand-in: the service has no ad to give, so every load answers
 * through its failure callback with a "no fill" LoadAdError, later, on the main thread, as the
 * real service answers.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class NoFill {
    public static final int ERROR_CODE_NO_FILL = 3;

    private NoFill() {
    }

    public interface Callback {
        void onFailed(LoadAdError error);
    }

    public static void answer(final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads"));
            }
        });
    }
}
