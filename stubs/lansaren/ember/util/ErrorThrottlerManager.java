// Stand-in for the host's utility library: limits how often the same error is reported; holds no state here.
package lansaren.ember.util;

public class ErrorThrottlerManager {
}
