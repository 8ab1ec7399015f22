// Stand-in for the host's collections library: a list of objects.
package lansaren.util.collections.generated;

import java.util.List;

public interface ObjectList<E> extends List<E> {
}
