// Stand-in for the host's message API: a custom (tag, value) attribute of an order.
package lansaren.ember.message.trade;

public interface CustomAttribute {
}
