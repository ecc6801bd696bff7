package com.galnotra.sdk;

/**
 * A text shown in place of an input field's compound drawable, such as the area code before a
 * phone number. DialogFactory turns it into the drawable.
 */
public class EditTextStyle {

    public String text;

    /**
     * In pixels.
     */
    public int textSize;

    public int textColor;

    public EditTextStyle(String text, int textSize, int textColor) {
        this.text = text;
        this.textSize = textSize;
        this.textColor = textColor;
    }
}
