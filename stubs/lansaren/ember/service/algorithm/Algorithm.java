// Stand-in for the host's algorithm API: an algorithm the host runs, and the messages it takes.
package lansaren.ember.service.algorithm;

import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.message.ShutdownRequest;
import lansaren.ember.message.risk.KillSwitchEvent;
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
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.OrderStatusRequest;
import lansaren.ember.message.trade.SessionStatusEvent;
import lansaren.ember.message.trade.oms.BinaryMessage;
import lansaren.ember.service.OrderEventHandler;
import lansaren.qsrv.hf.pub.InstrumentMessage;

public interface Algorithm extends OrderEventHandler {
    long getId();

    void open();

    void onShutdownRequest(ShutdownRequest shutdownRequest);

    void onSessionStatusEvent(SessionStatusEvent sessionStatusEvent);

    void onBondUpdate(BondUpdate bondUpdate);

    void onCfdUpdate(CfdUpdate cfdUpdate);

    void onCurrencyUpdate(CurrencyUpdate currencyUpdate);

    void onCustomInstrumentUpdate(CustomInstrumentUpdate customInstrumentUpdate);

    void onEquityUpdate(EquityUpdate equityUpdate);

    void onEtfUpdate(EtfUpdate etfUpdate);

    void onFutureUpdate(FutureUpdate futureUpdate);

    void onIndexUpdate(IndexUpdate indexUpdate);

    void onOptionUpdate(OptionUpdate optionUpdate);

    void onSyntheticUpdate(SyntheticUpdate syntheticUpdate);

    void onOrderStatusRequest(OrderStatusRequest orderStatusRequest);

    void onNodeStatusEvent(NodeStatusEvent nodeStatusEvent);

    void onNewOrderRequest(OrderNewRequest orderNewRequest);

    void onCancelOrderRequest(OrderCancelRequest orderCancelRequest);

    void onReplaceOrderRequest(OrderReplaceRequest orderReplaceRequest);

    void onMarketMessage(InstrumentMessage message);

    void onBinaryMessage(BinaryMessage binaryMessage);

    void onKillSwitchEvent(KillSwitchEvent killSwitchEvent);
}
