// Stand-in for the host's order cache: the states of an order sent to an exchange.
package lansaren.ember.service.data;

public enum OrderState {
    UNACKNOWLEDGED, NEW, FILLED, CANCELED, REJECTED
}
