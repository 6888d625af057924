/*
 * Names three server levels whose text form is lowercase: "free", "personal" and "pro".
 */
package flex.vpn.entity;

public enum ServerStatus {

    FREE("free"),
    PERSONAL("personal"),
    PRO("pro");

    private String text;

    ServerStatus(String text) {
        this.text = text;
    }

    /**
     * Matching is exact and case-sensitive against each constant's text, so "Pro" or "PRO" gives
     * null, and so does a null argument.
     */
    public static ServerStatus fromString(String text) {
        if (FREE.toString().equals(text)) {
            return FREE;
        }
        if (PERSONAL.toString().equals(text)) {
            return PERSONAL;
        }
        if (PRO.toString().equals(text)) {
            return PRO;
        }
        return null;
    }

    /**
     * Returns the lowercase text rather than the constant name, so fromString(x.toString()) gives
     * back x for each constant.
     */
    public String toString() {
        return text;
    }
}
