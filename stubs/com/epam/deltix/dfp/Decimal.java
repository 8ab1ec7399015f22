// Stand-in for the host's 64-bit decimal library: marker for longs that hold a decimal value.
package com.epam.deltix.dfp;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a long (field, parameter, local or method result) that holds a 64-bit decimal. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Decimal {
}
