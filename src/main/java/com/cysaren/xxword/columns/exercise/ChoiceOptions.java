/*
 * Holds one choice question's option strings and answer data, and tests a candidate string against
 * the options, sharing the matched position through a static field.
 */
package com.cysaren.xxword.columns.exercise;

import android.widget.TextView;

public final class ChoiceOptions {
    public String firstOption;
    public String secondOption;

    public TextView textView;
    public String[] options;
    public int answerIndex;
    public int index;

    public final boolean matchesOption(String option)
    {
        boolean result = false;

        // Once matchedIndex is set, only that slot is compared. With options {"a","b"}, matching
        // "b" stores 1, and a later "a" then returns false.
        int matched = exerType11.matchedIndex;
        if (matched >= 0) {
            if (options[matched].equals(option)) {
                result = true;
            }
        } else {
            int i = 0;
            for (int limit = options.length;i < limit;i++) {
                String str = options[i];
                if (str.equals(option)) {
                    exerType11.matchedIndex = i;
                    result = true;
                    break;
                }
            }
        }

        return result;
    }
}
