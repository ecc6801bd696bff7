/*
 * Forwards SDK account, payment, sharing and gift-bag events to the native game layer. The
 * anonymous UILessSDKObserver held in mObserver overrides each callback and, except in
 * userDoInProtocolView, lets the superclass handle the event first. It then sends a short message
 * through JavaInterface.nativeMsgCallback. The first argument names the channel (login, pay,
 * switch, bind and so on), and the second is usually success or fail. A successful login also
 * installs a customer-service listener that forwards unread-message counts, and refusing the
 * protocol view schedules a game exit.
 */
package sdk;

import android.os.Handler;
import android.util.Log;

import com.galnotra.sdk.CustomerServiceInterface;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.base.observer.UILessSDKObserver;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;

import sh.galvadex.hgame.JavaInterface;
import sh.galvadex.hgame.platform.Platform;

public class Observer {

    // *** LiLithSDK Handler ***
    protected SDKObserver mObserver = new UILessSDKObserver() {
        @Override
        public void onLoginFinish(long id, String token, LoginType type) {
            super.onLoginFinish(id, token, type);
            Log.d("hgame", "uid:" + id + " loginType:" + type);
            // The user id is sent as a decimal string followed by the token, so id 1024 arrives as
            // "1024". The failure path below sends only the status, so native code must not expect
            // an id or token on a login fail message.
            JavaInterface.nativeMsgCallback("login", "success", String.valueOf(id), token);

            // The customer-service listener is installed here, after a successful login, rather
            // than when the observer is built; onSwitchAccountFinish does not install it.
            LilithSDK.getInstance().setCustomerServiceListener(new CustomerServiceInterface.CustomerServiceListener() {
                @Override
                public void onReceiveNotification(int unReadMsgCount) {
                    Log.d("hgame", "CustomerService.onReceiveNotification: " + unReadMsgCount);
                    // The unread count travels on the conversation_notify channel as a decimal
                    // string, so 3 becomes "3".
                    JavaInterface.nativeMsgCallback("conversation_notify", Integer.toString(unReadMsgCount));
                }
            });
        }

        @Override
        public void onLoginFailed(LoginType loginType, int error) {
            super.onLoginFailed(loginType, error);
            JavaInterface.nativeMsgCallback("login", "fail");
        }

        @Override
        public void onPayFinish(boolean success, int errorCode, String orderId, PayType payType) {
            super.onPayFinish(success, errorCode, orderId, payType);
            // The status comes from the success flag, followed by the error code as a string and
            // then the order id. A failed payment therefore still carries its code and order id to
            // native code.
            JavaInterface.nativeMsgCallback("pay",success ? "success": "fail", String.valueOf(errorCode), orderId);
        }

        @Override
        public void onSwitchAccountFailed(LoginType loginType, int errorCode) {
            super.onSwitchAccountFailed(loginType, errorCode);
            JavaInterface.nativeMsgCallback("switch", "fail");
        }

        @Override
        public void onSwitchAccountFinish(long id, String token, LoginType loginType) {
            super.onSwitchAccountFinish(id, token, loginType);
            Log.d("hgame", "switch succeed  uid:" + id + " loginType:" + loginType);
            // This mirrors the login success message on the switch channel: a decimal id string
            // followed by the token.
            JavaInterface.nativeMsgCallback("switch", "success", String.valueOf(id), token);
        }

        @Override
        public void onBindFinish(boolean success, long id, String token, LoginType loginType) {
            super.onBindFinish(success, id, token, loginType);
            // Even when binding fails, the id and token are still sent after the fail status, so
            // the message always has four arguments.
            JavaInterface.nativeMsgCallback("bind", success ? "success" : "fail", String.valueOf(id), token);
        }

        @Override
        public void userDoInProtocolView(boolean isAgree) {
            // Only a refusal does anything; an agreement falls through without any action, and
            // this override never calls the superclass.
            if(!isAgree) {
                // Handler() with no Looper argument binds to the calling thread's looper, so this
                // callback must arrive on a thread that has one. exitGame runs 500 ms later rather
                // than inside the callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run(){
                        Platform.getInstance().exitGame();
                    }
                }, 500);
            }
        }

        @Override
        public void generateQRCodeCall(boolean success, String path) {
            super.generateQRCodeCall(success, path);
            Log.d("SDKObserver", "generateQRCodeCall: " + success + ", " + path);
            // The QR-code result has its own channel, and the generated file path is the third
            // argument on both success and failure.
            JavaInterface.nativeMsgCallback("ShareQRCodeGenFinish", success ? "success" : "fail", path);
        }

        @Override
        public void userForbidden() {
            super.userForbidden();
            // A forbidden user is reported on the login channel, so native login handling in this
            // file can receive three statuses: success, fail and forbidden.
            JavaInterface.nativeMsgCallback("login", "forbidden");
        }

        @Override
        public void onVipGiftBagsUpdate(int count) {
            super.onVipGiftBagsUpdate(count);
            Log.d("SDKObserver", "onVipGiftBagsUpdate: " + count);
            // The gift-bag count is forwarded as a decimal string on a channel named after the
            // callback itself.
            JavaInterface.nativeMsgCallback("onVipGiftBagsUpdate", String.valueOf(count));
        }
    };
}
