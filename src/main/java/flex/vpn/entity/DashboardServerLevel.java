/*
 * Holds one level row for a dashboard: an int icon value, a styled text, a boolean status and a
 * spinner-open flag, each with a plain getter and setter.
 */
package flex.vpn.entity;

import android.text.Spannable;

public class DashboardServerLevel {

    int proIcon;
    /**
     * A Spannable can be changed after it is stored, and this field keeps the reference it was
     * given, so later edits to that object show through getText.
     */
    Spannable text;
    boolean status;
    boolean isSpinnerOpened;

    public DashboardServerLevel() {
    }

    public DashboardServerLevel(int proIcon, Spannable text, boolean status, boolean isSpinnerOpened) {
        this.proIcon = proIcon;
        this.text = text;
        this.status = status;
        this.isSpinnerOpened = isSpinnerOpened;
    }

    public int getProIcon() {
        return proIcon;
    }

    /**
     * getStatus and isStatus return the same field, so either accessor can be used and both always
     * agree.
     */
    public boolean getStatus() {
        return status;
    }

    public Spannable getText() {
        return text;
    }

    public boolean isSpinnerOpened() {
        return isSpinnerOpened;
    }

    public boolean isStatus() {
        return status;
    }

    public void setProIcon(int proIcon) {
        this.proIcon = proIcon;
    }

    public void setSpinnerOpened(boolean spinnerOpened) {
        isSpinnerOpened = spinnerOpened;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setText(Spannable text) {
        this.text = text;
    }
}
