// Stand-in for Flexbox (support-library flavour, not served): the direction constants.
package com.google.android.flexbox;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FlexDirection {
    /**
     * Only ROW is defined here; Flexbox also defines ROW_REVERSE, COLUMN and COLUMN_REVERSE.
     */
    int ROW = 0;
}
