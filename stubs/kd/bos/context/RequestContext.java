/* Stand-in for the platform's request context: the current user, which a run can set. */
package kd.bos.context;

public final class RequestContext {

    /**
     * One context for all threads here; the platform gives each request thread its own.
     */
    private static final RequestContext CURRENT = new RequestContext();

    private long currUserId = 1L;

    private String userName = "admin";

    private long orgId = 1L;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }
}
