/* Stand-in for the HR layer's licence notice types: only the refusal is known. */
package kd.hr.hbp.bussiness.cert;

public enum HRCertNoticeTypeEnum {

    FORBIDDEN("FORBIDDEN");

    private final String name;

    HRCertNoticeTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
