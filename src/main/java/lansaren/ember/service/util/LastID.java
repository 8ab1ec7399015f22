/*
 * Builds IDs as a fixed prefix plus a counter; generateNexId increments first, so prefix "A"
 * yields "A1".
 */
package lansaren.ember.service.util;

public class LastID {
    private long id = 0;
    private String name;

    public LastID(String name) {
        this.name = name == null ? "" : name;
    }

    public String getId() {
        return name + id;
    }

    public String generateNexId() {
        this.id++;
        return getId();
    }
}
