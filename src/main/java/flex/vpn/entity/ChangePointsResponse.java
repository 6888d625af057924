/*
 * Carries the reply to ApiService.changeUserPoints: a status code and the user's points, read from
 * the key "user_points".
 */
package flex.vpn.entity;

import com.google.gson.annotations.SerializedName;

public class ChangePointsResponse {

    int status;
    @SerializedName("user_points") int points;

    public ChangePointsResponse() {
    }

    public ChangePointsResponse(int status, int points) {
        this.status = status;
        this.points = points;
    }

    public int getPoints() {
        return points;
    }

    public int getStatus() {
        return status;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
