// Stand-in for the host's market data API: instrument types of market messages.
package lansaren.qsrv.hf.pub;

public enum InstrumentType {
    FUTURE
}
