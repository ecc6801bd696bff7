package com.galnotra.sdk;

import com.galnotra.sdk.base.model.ThirdPartyUserInfo;

import java.util.ArrayList;

/**
 * Callbacks of the social calls of the facade.
 */
public interface LilithSDKInterface {

    interface QueryFriendsCallback {
        void onCallback(boolean success, int datastoreId, ArrayList<ThirdPartyUserInfo> friends, int currentUserId, boolean hasNext);
    }
}
