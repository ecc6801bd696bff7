/*
 * Exposes the inclusive integer range minValue..maxValue as wheel items, mapping a zero-based
 * index to the value minValue + index and back.
 */
package com.galnotra.sdk;

public class NumberRangeAdapter implements WheelAdapter {

    public static final int DEFAULT_MAX = 9;
    public static final int DEFAULT_MIN = 0;

    public int minValue = DEFAULT_MIN;
    public int maxValue = DEFAULT_MAX;

    public NumberRangeAdapter() {
        this(DEFAULT_MIN, DEFAULT_MAX);
    }

    public NumberRangeAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getCount() {
        // Inclusive count: the default range 0..9 gives 9 - 0 + 1 = 10 items.
        return maxValue - minValue + 1;
    }

    @Override
    public Object getItem(int index) {
        if(index < 0 || index >= getCount()){
            return 0;
        }else{
            return minValue + index;
        }
    }

    @Override
    public int indexOf(Object item) {
        try{
            // Parses the item's string form, so "7" and Integer 7 both give 7 - minValue; a null
            // or unparsable item falls into the catch and gives -1.
            int value = Integer.valueOf(item.toString());
            return value - minValue;
        }catch (Exception e){
            return -1;
        }
    }
}
