// Stand-in for the host's utility library: marks a long that holds epoch milliseconds.
package lansaren.anvil.util.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a long that holds epoch milliseconds. Nothing reads it: such a field prints as a plain number. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Timestamp {
}
