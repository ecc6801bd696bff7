package com.galnotra.sdk;

import android.os.Bundle;

/** Result of a call into the SDK process; errMsg travels under "errMsg" in data. */
interface HttpResultCallback {
    void onResult(boolean ok, int code, in Bundle data);
}
