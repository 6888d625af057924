/*
 * Stand-in for OpenVPN for Android (ics-openvpn): the management interface of a running connection.
 */
package de.blinkt.openvpn.core;

public interface OpenVPNManagement {
    boolean stopVPN(boolean replaceConnection);
}
