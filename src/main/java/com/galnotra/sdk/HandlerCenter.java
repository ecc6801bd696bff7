/*
 * Maps a handler id to a new request handler. getHandler passes the id to BaseCenter's get, and
 * createManager supplies the handler for a given id.
 */
package com.galnotra.sdk;

/**
 * The request handlers of the SDK process by id; each sends its requests to the gateway and
 * answers through the event bus.
 */
public class HandlerCenter extends BaseCenter<BaseProtoHandler> {

    @Override
    public BaseProtoHandler createManager(int type) {
        // Ids 7, 10 and 13 are not listed, so they get null here, as does any id above 14 or below
        // 0.
        switch (type) {
            case 0:
                return new LoginController();
            case 1:
                return new LoginHandler();
            case 2:
                return new BindHandler();
            case 3:
                return new MobileCodeSender();
            case 4:
                return new AbusePreventionHandler();
            case 5:
                return new AccountQuery();
            case 6:
                return new PasswordResetModule();
            case 8:
                return new RealNameRequest();
            case 9:
                return new AlipayAccountRequest();
            case 11:
                return new HeartbeatApi();
            case 14:
                return new OrderService();
            // Case 12 comes after 14, but case order does not matter in a switch: each id still
            // maps to exactly one handler.
            case 12:
                return new UidQueryHandler();
            default:
                return null;
        }
    }

    /**
     * A named wrapper over BaseCenter's get that returns the handler typed as BaseProtoHandler.
     */
    public BaseProtoHandler getHandler(int id) {
        return get(id);
    }
}
