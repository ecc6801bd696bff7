/*
 * Exposes a text label for an object through getLabel.
 */
package com.galnotra.sdk;

public interface Labeled {
    String getLabel();
}
