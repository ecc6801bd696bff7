/*
 * A store product kept as public fields with getters but no setters, so whoever builds the item
 * fills the fields directly. It is Serializable so it can be passed in Intents or Bundles.
 */
package com.galnotra.sdk.base.model;

import java.io.Serializable;

/**
 * A product of a store, as the store describes it.
 */
public class SkuItem implements Serializable {
    public String type;
    public String title;
    public String description;
    public String price;
    public String sku;
    public String currency;
    public long priceAmountMicros;
    public String sdkConvertSymbol;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getSku() {
        return sku;
    }

    public String getCurrency() {
        return currency;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getSdkConvertSymbol() {
        return sdkConvertSymbol;
    }
}
