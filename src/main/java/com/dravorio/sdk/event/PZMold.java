/*
 * Lists the int values allowed where a PZMode-annotated int is expected. The SOURCE-retained
 * IntDef lets lint flag other ints but adds no runtime check.
 */
package com.dravorio.sdk.event;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PZMold {

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({FB, FIR, ADJ, MBI, APF})
    public @interface PZMode {

    }
    public static final int FB = 0x1;
    public static final int FIR = 0x2;
    public static final int ADJ = 0x3;
    public static final int MBI = 0x6;
    public static final int APF = 0x7;
}
