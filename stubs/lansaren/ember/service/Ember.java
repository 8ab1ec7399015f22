// Stand-in for the host's service API: the order-routing server, as the services it runs see it.
package lansaren.ember.service;

import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.message.ShutdownRequest;
import lansaren.anvil.message.ShutdownResponse;
import lansaren.anvil.service.proxy.ServiceOverloadException;
import lansaren.ember.message.risk.KillSwitchEvent;
import lansaren.ember.message.risk.KillSwitchRequest;
import lansaren.ember.message.risk.RiskTableSnapshotRequest;
import lansaren.ember.message.risk.RiskTableSnapshotResponse;
import lansaren.ember.message.risk.RiskUpdateRequest;
import lansaren.ember.message.risk.RiskUpdateResponse;
import lansaren.ember.message.service.ServiceKillSwitchRequest;
import lansaren.ember.message.service.ServiceListRequest;
import lansaren.ember.message.smd.BondUpdate;
import lansaren.ember.message.smd.CfdUpdate;
import lansaren.ember.message.smd.CurrencyUpdate;
import lansaren.ember.message.smd.CustomInstrumentUpdate;
import lansaren.ember.message.smd.EquityUpdate;
import lansaren.ember.message.smd.EtfUpdate;
import lansaren.ember.message.smd.FutureUpdate;
import lansaren.ember.message.smd.IndexUpdate;
import lansaren.ember.message.smd.OptionUpdate;
import lansaren.ember.message.smd.SyntheticUpdate;
import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderListRequest;
import lansaren.ember.message.trade.OrderMassCancelRequest;
import lansaren.ember.message.trade.OrderMassStatusRequest;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.OrderStatusRequest;
import lansaren.ember.message.trade.SessionStatusEvent;
import lansaren.ember.message.trade.oms.BinaryMessage;
import lansaren.ember.message.trade.oms.OrderDiscardRequest;
import lansaren.ember.message.trade.oms.PositionRequest;
import lansaren.ember.message.trade.oms.PositionResetRequest;
import lansaren.ember.message.trade.oms.PositionSnapshot;

public interface Ember extends OrderEventHandler {
    void onNodeStatusEvent(NodeStatusEvent event);

    void onShutdownRequest(ShutdownRequest request);

    void onShutdownResponse(ShutdownResponse response);

    void onBinaryMessage(BinaryMessage msg);

    void onBondUpdate(BondUpdate update);

    void onCfdUpdate(CfdUpdate update);

    void onCurrencyUpdate(CurrencyUpdate update);

    void onCustomInstrumentUpdate(CustomInstrumentUpdate update);

    void onEquityUpdate(EquityUpdate update);

    void onEtfUpdate(EtfUpdate update);

    void onFutureUpdate(FutureUpdate update);

    void onIndexUpdate(IndexUpdate update);

    void onOptionUpdate(OptionUpdate update);

    void onSyntheticUpdate(SyntheticUpdate update);

    void onNewOrderRequest(OrderNewRequest request);

    void onCancelOrderRequest(OrderCancelRequest request);

    void onReplaceOrderRequest(OrderReplaceRequest request);

    void onOrderStatusRequest(OrderStatusRequest request);

    void onKillSwitchRequest(KillSwitchRequest request);

    void onKillSwitchEvent(KillSwitchEvent event);

    void onServiceListRequest(ServiceListRequest request);

    void onRiskUpdateRequest(RiskUpdateRequest request);

    void onRiskTableSnapshotRequest(RiskTableSnapshotRequest request);

    void onRiskTableSnapshotResponse(RiskTableSnapshotResponse response);

    void onRiskUpdateResponse(RiskUpdateResponse response);

    void onMassCancelOrderRequest(OrderMassCancelRequest request);

    void onMassOrderStatusRequest(OrderMassStatusRequest request);

    void onDiscardOrderRequest(OrderDiscardRequest request);

    void onOrderListRequest(OrderListRequest request);

    void onPositionRequest(PositionRequest request);

    void onPositionSnapshot(PositionSnapshot snapshot);

    void onPositionReset(PositionResetRequest request) throws ServiceOverloadException;

    void onServiceKillSwitchRequest(ServiceKillSwitchRequest request);

    void onSessionStatusEvent(SessionStatusEvent event);
}
