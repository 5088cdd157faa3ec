// Stand-in for the platform's request context: the current user, read from the host settings
// (system properties kd.user.id and kd.user.name).
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return Long.parseLong(System.getProperty("kd.user.id", "1"));
    }

    public String getUserName() {
        return System.getProperty("kd.user.name", "admin");
    }
}
