// Stand-in for the host's service framework: a service that does work in the host's duty cycle.
package lansaren.anvil.service;

/** One duty cycle calls doFirst then doLast; each returns the amount of work done. */
public interface ServiceWorkerAware {
    int doFirst(int workCount);

    int doLast(int workCount);
}
