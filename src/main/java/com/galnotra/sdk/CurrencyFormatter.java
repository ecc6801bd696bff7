package com.galnotra.sdk;

import java.util.Currency;
import java.util.Locale;

/**
 * Amounts come from the game in hundredths of the currency unit. The server wants them in the
 * currency's own smallest unit, which for CNY is the same number.
 */
public class CurrencyFormatter {

    /**
     * A null or unknown currency code leaves the amount unchanged. For example 600 stays 600 in
     * CNY, becomes 6 in JPY (no minor unit) and 6000 in KWD (three decimals).
     */
    public static int format(int amount, String currencyCode) {
        Currency currency = getCurrency(currencyCode);
        if (currency == null) {
            return amount;
        }
        int digits = currency.getDefaultFractionDigits();
        if (digits < 0 || digits == 2) {
            return amount;
        }
        long value = amount;
        for (int i = digits; i < 2; i++) {
            value /= 10;
        }
        for (int i = 2; i < digits; i++) {
            value *= 10;
        }
        return (int) value;
    }

    /**
     * The symbol shown before an amount, "¥" for CNY; the code itself when the currency has no
     * symbol of its own, and "" for a null or unknown code.
     */
    public static String getSymbol(String currencyCode) {
        Currency currency = getCurrency(currencyCode);
        if (currency == null) {
            return "";
        }
        return currency.getSymbol(Locale.CHINA);
    }

    private static Currency getCurrency(String currencyCode) {
        if (currencyCode == null) {
            return null;
        }
        try {
            return Currency.getInstance(currencyCode.trim().toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
