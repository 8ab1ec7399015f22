// Stand-in for the host's message API: a custom (tag, value) attribute of an order.
package lansaren.ember.message.trade;

import lansaren.anvil.message.PrintableMessage;

public class MutableCustomAttribute extends PrintableMessage implements CustomAttribute {
    private int key = Integer.MIN_VALUE;
    private CharSequence value;

    public void setKey(int key) {
        this.key = key;
    }

    public void setValue(CharSequence value) {
        this.value = value;
    }
}
