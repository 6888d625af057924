/*
 * Two levels, "free" and "pro"; fromString matches that exact lowercase text and returns null for
 * anything else.
 */
package flex.vpn.entity;

public enum  Status {

    FREE("free"),
    PRO("pro");

    private String text;

    Status(String text) {
        this.text = text;
    }

    public static Status fromString(String text) {

        if (FREE.toString().equals(text)) {
            return FREE;
        }
        if (PRO.toString().equals(text)) {
            return PRO;
        }
        return null;
    }

    public String toString() {
        return text;
    }
}
