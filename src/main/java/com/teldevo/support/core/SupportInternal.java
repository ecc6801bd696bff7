package com.teldevo.support.core;

/**
 * The desk's state that its parts share: the ticket that the device's login found open.
 */
public final class SupportInternal {

    public static volatile String currentTicketId;

    private SupportInternal() {
    }
}
