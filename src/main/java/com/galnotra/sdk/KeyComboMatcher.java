/*
 * Matches a set sequence of key codes against the tail of a queue of key pairs, comparing only the
 * integer codes. The KeyEvent slots that toKeyPairs builds are null.
 */
package com.galnotra.sdk;

import android.util.Pair;
import android.view.KeyEvent;

import java.util.List;

/**
 * 组合键管理
 */
public class KeyComboMatcher extends KeyMatcherBase<KeyEvent, Integer> {

    public KeyComboMatcher(int... keyCodes) {

        super(toKeyPairs(keyCodes));
    }

    public static final Pair<KeyEvent, Integer>[] toKeyPairs(int... keyCodes) {
        if (keyCodes == null) {
            return null;
        }
        Pair<KeyEvent, Integer>[] keys = new Pair[keyCodes.length];

        for (int i = 0; i < keyCodes.length; i++) {
            keys[i] = new Pair<>(null, keyCodes[i]);
        }
        return keys;
    }


    @Override
    public boolean matchesSequence(List<Pair<KeyEvent, Integer>> queue) {
        if (comboKeys.isEmpty() || queue == null || queue.size() < comboKeys.size()) {
            return false;
        }
        // Matching starts where the combo would have to begin to end at the queue's last entry.
        // Combo [A, B] against [X, A, B] starts at 1, matches both and returns true; against [A,
        // B, X] it fails at the first compare.
        int qi = queue.size() - comboKeys.size();
        for (Pair<KeyEvent, Integer> comboKey : comboKeys) {
            if (comboKey == null) {
                // A null combo entry ends the loop with qi short of the end, so the result is
                // false.
                break;
            }
            Pair<KeyEvent, Integer> queueKey = queue.get(qi);
            if (queueKey == null || comboKey.second.intValue() != queueKey.second.intValue()) {
                break;
            }
            qi++;
        }
        return qi >= queue.size();
    }
}
