package com.galnotra.sdk;

/**
 * The request handlers of the SDK process by id; each sends its requests to the gateway and
 * answers through the event bus.
 */
public class HandlerCenter extends BaseCenter<BaseProtoHandler> {

    @Override
    public BaseProtoHandler createManager(int type) {
        switch (type) {
            case 0:
                return new LoginController();
            case 2:
                return new BindHandler();
            case 3:
                return new MobileCodeSender();
            default:
                return null;
        }
    }

    public BaseProtoHandler getHandler(int id) {
        return get(id);
    }
}
