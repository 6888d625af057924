/*
 * Ranks connection signal from BAD to FAST, each with a capitalised display text that
 * SignalConverter stores.
 */
package flex.vpn.entity;

public enum Signal {

    BAD("Bad"),
    LOW("Low"),
    MEDIUM("Medium"),
    HIGH("High"),
    FAST("Fast");

    private String text;

    Signal(String text) {
        this.text = text;
    }

    /**
     * Compares against that capitalised text, so "High" gives HIGH but "high" or "HIGH" gives
     * null, as does null.
     */
    public static Signal fromString(String text) {
        if (BAD.toString().equals(text)) {
            return BAD;
        }
        if (LOW.toString().equals(text)) {
            return LOW;
        }
        if (MEDIUM.toString().equals(text)) {
            return MEDIUM;
        }
        if (HIGH.toString().equals(text)) {
            return HIGH;
        }
        if (FAST.toString().equals(text)) {
            return FAST;
        }
        return null;
    }

    public String toString() {
        return text;
    }
}
