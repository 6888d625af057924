/*
 * Converts a Status to its lowercase text with toString and back with Status.fromString, so "pro"
 * round-trips to PRO.
 */
package flex.vpn.data.local.converter;

import flex.vpn.entity.Status;

public class StatusConverter {

    public static String fromObject(Status status) {
        return status.toString();
    }

    public static Status fromString(String value) {
        return Status.fromString(value);
    }
}
