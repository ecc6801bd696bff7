/*
 * Links and unlinks a phone number or email address to the logged-in user through the domestic
 * remote proxy. Each request method first checks its input and that a user is logged in. It then
 * builds a parameter map from the user's uid and token, SdkContext.fillMapParams and the request
 * fields, and starts a dedicated thread; the matching callback later reports through
 * deliverResult. Two volatile deadlines throttle code sending: the send callbacks set them 30
 * seconds ahead, and the send methods check them here. handleIntent registers three listeners that
 * each run checkAbusePrevented, and onIntentReceived removes them.
 */
package com.galnotra.sdk.domestic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.ErrorListener;
import com.galnotra.sdk.HttpResultCallback;
import com.galnotra.sdk.LoginCallback;
import com.galnotra.sdk.RemoteProxy;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ManagerFactory;
import com.galnotra.sdk.SessionListener;
import com.galnotra.sdk.UserManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SDKRemoteDomestic extends RemoteProxy {
   @Override
   public void handleIntent(Intent intent) {
      // The deadlines mean "blocked until this time", so setting them to now lets the next send go
      // through at once.
      this.lastSendPhoneTime = System.currentTimeMillis();
      this.lastSendEmailTime = System.currentTimeMillis();
      SdkContext.getInstance().addListenerForType(this.loginListener, 0);
      SdkContext.getInstance().addListenerForType(this.sessionListener, 0);
      SdkContext.getInstance().addListenerForType(this.errorListener, 0);
   }

   /**
    * All three listeners call this after login, session or error events; it does nothing when no
    * user is logged in.
    */
   private void checkAbusePrevented() {
      UserManager mgr = (UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY);
      User user = mgr.getCurrentUser();
      if (user != null) {
         user.userInfo.isAbusePrevented();
      }
   }

   @Override
   public void sendEmailCode(final String email, final HttpResultCallback callback) {
      // Checks run in order, so an empty email gets code 3 before the cooldown (code 2) or the
      // login state (code 4) is looked at.
      if (TextUtils.isEmpty(email)) {
         this.sendResult(callback, false, 3, "Invalid parameter", null);
      } else if (this.lastSendEmailTime > System.currentTimeMillis()) {
         this.sendResult(callback, false, 2, "Operation too frequent", null);
      } else {
         Map params = new HashMap();
         UserManager userManager = (UserManager) SdkContext.getInstance()
               .getManager(ManagerFactory.TYPE_PRIMARY);
         User user = userManager.getCurrentUser();
         if (user == null) {
            this.sendResult(callback, false, 4, "No user logged in",
                  null);
         } else {
            params.put("app_uid", "" + user.getAppUid());
            params.put("app_token", user.getAppToken());
            // id and assoc_type are put after fillMapParams, so they replace any same keys it may
            // set.
            SdkContext.getInstance().fillMapParams(params);
            params.put("id", email);
            // Email and phone codes share one endpoint, and assoc_type tells them apart: 1 for
            // email here, 0 for phone.
            params.put("assoc_type", "1");
            new SendEmailCodeThread(this, callback, params).start();
         }
      }
   }

   @Override
   public void onIntentReceived(Intent intent) {
      // Removes the same three listener objects that handleIntent registered, which works because
      // they are final fields created once per instance.
      SdkContext.getInstance().removeListener(this.loginListener);
      SdkContext.getInstance().removeListener(this.sessionListener);
      SdkContext.getInstance().removeListener(this.errorListener);
   }

   @Override
   public void sendPhoneCode(String phone, final HttpResultCallback callback) {
      if (TextUtils.isEmpty(phone)) {
         this.sendResult(callback, false, 3, "Invalid parameter", null);
      } else if (this.lastSendPhoneTime > System.currentTimeMillis()) {
         this.sendResult(callback, false, 2, "Operation too frequent", null);
      } else {
         Map params = new HashMap();
         UserManager userManager = (UserManager) SdkContext.getInstance()
               .getManager(ManagerFactory.TYPE_PRIMARY);
         User user = userManager.getCurrentUser();
         if (user == null) {
            this.sendResult(callback, false, 4, "No user logged in",
                  null);
         } else {
            params.put("app_uid", "" + user.getAppUid());
            params.put("app_token", user.getAppToken());
            SdkContext.getInstance().fillMapParams(params);
            params.put("id", phone);
            // 0 marks a phone request on the shared send-code endpoint.
            params.put("assoc_type", "0");
            new SendPhoneCodeThread(this, callback, params).start();
         }
      }
   }

   @Override
   public void associateAccount(String idOrCode, String val, int type,
         final HttpResultCallback callback) {
      // Both the id or code and the verification value must be non-empty, or the call fails with
      // code 3 without touching the network.
      if (!TextUtils.isEmpty(idOrCode) && !TextUtils.isEmpty(val)) {
         Map params = new HashMap();
         UserManager userManager = (UserManager) SdkContext.getInstance()
               .getManager(ManagerFactory.TYPE_PRIMARY);
         User user = userManager.getCurrentUser();
         if (user == null) {
            this.sendResult(callback, false, 4, "No user logged in",
                  null);
         } else {
            params.put("app_uid", "" + user.getAppUid());
            params.put("app_token", user.getAppToken());
            SdkContext.getInstance().fillMapParams(params);
            params.put("id", idOrCode);
            params.put("code", val);
            // The type is sent as given; the callback updates local info only for 0 or 1.
            params.put("assoc_type", "" + type);
            (new AssociateAccountThread(this, callback, type, params)).start();
         }
      } else {
         this.sendResult(callback, false, 3, "Invalid parameter", null);
      }
   }

   @Override
   public void dissociateAccount(String idOrCode, int type, final HttpResultCallback callback) {
      // Unlike association, dissociation needs only the id and rejects any type other than 0 or 1
      // with code 3.
      if (!TextUtils.isEmpty(idOrCode) && (type == 0 || type == 1)) {
         Map params = new HashMap();
         UserManager userManager = (UserManager) SdkContext.getInstance()
               .getManager(ManagerFactory.TYPE_PRIMARY);
         User user = userManager.getCurrentUser();
         if (user == null) {
            this.sendResult(callback, false, 4, "No user logged in",
                  null);
         } else {
            params.put("app_uid", "" + user.getAppUid());
            params.put("app_token", user.getAppToken());
            SdkContext.getInstance().fillMapParams(params);
            params.put("id", idOrCode);
            params.put("assoc_type", "" + type);
            (new DissociateAccountThread(this, callback, type, params)).start();
         }
      } else {
         this.sendResult(callback, false, 3, "Invalid parameter", null);
      }
   }

   // Lets the request callbacks in this package report through the inherited result method.
   public static void deliverResult(SDKRemoteDomestic domestic, HttpResultCallback callback,
         boolean success, int code, String message, Bundle extra) {
      // sendResult is inherited from RemoteProxy, and this static bridge lets the package's
      // callback classes call it for a given instance.
      domestic.sendResult(callback, success, code, message, extra);
   }

   /**
    * Built in the constructor and kept as fields so the same objects can be registered and later
    * removed.
    */
   public final LoginCallback loginListener;
   public final SessionListener sessionListener;
   public final ErrorListener errorListener;

   public SDKRemoteDomestic(Context context) {
      super(context);
      this.loginListener = new LoginCallback() {
         @Override
         public void onLoginSuccess(int statusCode, Map<String, String> headers,
               JSONObject json) {
            SDKRemoteDomestic.this.checkAbusePrevented();
         }
      };
      this.sessionListener = new SessionListener() {
         @Override
         public void onSessionResult(int statusCode, Map<String, String> headers,
               JSONObject json) {
            SDKRemoteDomestic.this.checkAbusePrevented();
         }
      };
      this.errorListener = new ErrorListener() {
         @Override
         public void onFailure(int statusCode, int errCode, Map<String, String> info) {
            SDKRemoteDomestic.this.checkAbusePrevented();
         }
      };
   }

   /**
    * Example: a send reply at time T sets the deadline to T + 30000, so a request at T + 10000
    * fails with code 2 and one at T + 30001 proceeds.
    */
   public static final long COOLDOWN_MS = 30000L;
   /**
    * Written by the callbacks on request threads and read by callers, hence volatile.
    */
   public volatile long lastSendPhoneTime = 0;
   public volatile long lastSendEmailTime = 0;

}
