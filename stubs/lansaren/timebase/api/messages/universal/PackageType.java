// Stand-in for the host's market data API: kinds of market data packages.
package lansaren.timebase.api.messages.universal;

public enum PackageType {
    VENDOR_SNAPSHOT
}
