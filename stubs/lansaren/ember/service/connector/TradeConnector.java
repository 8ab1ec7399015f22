// Stand-in for the host's connector API: a trade connector the host runs, and the messages it takes.
package lansaren.ember.service.connector;

import lansaren.anvil.message.NodeStatusEvent;
import lansaren.ember.message.smd.CurrencyUpdate;
import lansaren.ember.message.smd.FutureUpdate;
import lansaren.ember.message.smd.SyntheticUpdate;
import lansaren.ember.message.trade.OrderCancelEvent;
import lansaren.ember.message.trade.OrderCancelRejectEvent;
import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderNewEvent;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderPendingCancelEvent;
import lansaren.ember.message.trade.OrderPendingNewEvent;
import lansaren.ember.message.trade.OrderRejectEvent;
import lansaren.ember.message.trade.OrderReplaceEvent;
import lansaren.ember.message.trade.OrderReplaceRejectEvent;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.OrderRestateEvent;
import lansaren.ember.message.trade.OrderStatusRequest;
import lansaren.ember.message.trade.OrderTradeReportEvent;

public interface TradeConnector {
    long getId();

    void open();

    void onNodeStatusEvent(NodeStatusEvent event);

    void onNewOrderRequest(OrderNewRequest request);

    void onCancelOrderRequest(OrderCancelRequest request);

    void onReplaceOrderRequest(OrderReplaceRequest request);

    void onOrderStatusRequest(OrderStatusRequest request);

    void onOrderPendingNewEvent(OrderPendingNewEvent event);

    void onOrderNewEvent(OrderNewEvent event);

    void onOrderRejectEvent(OrderRejectEvent event);

    void onOrderPendingCancelEvent(OrderPendingCancelEvent event);

    void onOrderCancelEvent(OrderCancelEvent event);

    void onOrderCancelRejectEvent(OrderCancelRejectEvent event);

    void onOrderReplaceEvent(OrderReplaceEvent event);

    void onOrderReplaceRejectEvent(OrderReplaceRejectEvent event);

    void onOrderTradeReportEvent(OrderTradeReportEvent event);

    void onOrderRestateEvent(OrderRestateEvent event);

    void onFutureUpdate(FutureUpdate update);

    void onCurrencyUpdate(CurrencyUpdate update);

    void onSyntheticUpdate(SyntheticUpdate update);
}
