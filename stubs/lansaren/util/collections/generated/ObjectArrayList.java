// Stand-in for the host's collections library: a list of objects backed by an array.
package lansaren.util.collections.generated;

import java.util.ArrayList;

public class ObjectArrayList<E> extends ArrayList<E> implements ObjectList<E> {
}
