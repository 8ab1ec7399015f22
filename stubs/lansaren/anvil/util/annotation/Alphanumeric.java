// Stand-in for the host's utility library: marks a long that holds up to 10 characters of text (see AlphanumericCodec).
package lansaren.anvil.util.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a long that holds up to 10 characters of text (see AlphanumericCodec). Read by PrintableMessage. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Alphanumeric {
}
