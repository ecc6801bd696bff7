package com.galnotra.sdk;

/**
 * What a Google sign-out also clears.
 */
public class SignOutOptions {
    public boolean revokeAccess;
}
