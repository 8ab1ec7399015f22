// Stand-in for the host's message API: a request for the status of an order.
package lansaren.ember.message.trade;

public class MutableOrderStatusRequest extends MutableTradeApiMessage implements OrderStatusRequest {
}
