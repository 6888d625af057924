package flex.vpn.util;

/**
 * Single method taking the points claimed, so a lambda works.
 */
public interface PointsClaimCallback {

    void onPointsClaimed(int points);

}
