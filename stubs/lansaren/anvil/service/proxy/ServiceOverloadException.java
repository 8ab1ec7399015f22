// Stand-in for the host's service framework: thrown when a service can't take more requests.
package lansaren.anvil.service.proxy;

public class ServiceOverloadException extends Exception {
    public ServiceOverloadException(String message) {
        super(message);
    }
}
