// Stand-in for Flexbox (support-library flavour, not served): the justify-content constants.
package com.google.android.flexbox;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface JustifyContent {
    /**
     * Only FLEX_START is defined here; Flexbox also has FLEX_END, CENTER, SPACE_BETWEEN,
     * SPACE_AROUND and SPACE_EVENLY.
     */
    int FLEX_START = 0;
}
