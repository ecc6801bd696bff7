/*
 * Runs an account-dissociation request away from the caller's thread.
 * SDKRemoteDomestic.dissociateAccount checks the input, builds the parameters and starts this
 * thread. run then passes them to the HTTPS engine's getAsync on the dissociate path, and the
 * reply goes to a DissociateAccountCallback, which reads owner, callback and assocType from here.
 */
package com.galnotra.sdk.domestic;

import com.galnotra.sdk.ActionNames;
import com.galnotra.sdk.HttpClient;
import com.galnotra.sdk.LoggingResponseCallback;
import com.galnotra.sdk.HttpResultCallback;
import com.galnotra.sdk.SdkContext;

import java.util.Map;

class DissociateAccountThread extends Thread {
   DissociateAccountThread(SDKRemoteDomestic owner, HttpResultCallback callback, int assocType, Map params) {

      this.owner = owner;
      this.callback = callback;
      this.assocType = assocType;
      this.params = params;
   }

   @Override
   public void run() {
      HttpClient.ResponseCallback callbackObj = new DissociateAccountCallback(this);
      SdkContext.getInstance().getHttpsEngine().getAsync("/api/sdk/account/dissociate",
            this.params, new LoggingResponseCallback(callbackObj, ActionNames.ApiEndpoints.getGatewayPort(),
                  "/api/sdk/account/dissociate",
            this.params));
   }
   
   final SDKRemoteDomestic owner;
   final HttpResultCallback callback;
   /**
    * Already limited to 0 or 1 by dissociateAccount, and it picks which linked field the callback
    * clears.
    */
   final int assocType;
   final Map params;
}
