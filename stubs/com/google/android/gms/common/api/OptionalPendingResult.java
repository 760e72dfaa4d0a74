// Stand-in for the Google sign-in SDK (sign-in services are not rebuilt here).
// Its result is there at once.
package com.google.android.gms.common.api;

public final class OptionalPendingResult<R> {
    private final R result;

    public OptionalPendingResult(R result) {
        this.result = result;
    }

    public boolean isDone() {
        return true;
    }

    public R get() {
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
