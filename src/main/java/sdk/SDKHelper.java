package sdk;

import android.os.Bundle;

/**
 * Holds the extra data that native code sets with callApp "setExtraData" (all values are strings)
 * for the next SDK call that reads it; pay reads "price", "title" and "pay_description" from it.
 * It is null until native code sets it.
 */
public class SDKHelper {

    private static Bundle sExtraData;

    public static Bundle getExtraData() {
        return sExtraData;
    }

    public static void setExtraData(Bundle bundle) {
        sExtraData = bundle;
    }
}
