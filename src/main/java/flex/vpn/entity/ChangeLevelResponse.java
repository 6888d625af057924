/*
 * Carries the reply to ApiService.changeUserLevel: a status code, the level string, the minutes
 * that level stays active, and the user's points after the change.
 */
package flex.vpn.entity;

import com.google.gson.annotations.SerializedName;

public class ChangeLevelResponse {

    int status;
    String level;
    /**
     * Filled from the key "minutes_active_level"; if the key is missing it stays 0, because the
     * no-argument constructor leaves ints at their default.
     */
    @SerializedName("minutes_active_level") int timeLeftMin;
    @SerializedName("user_points") int points;

    public ChangeLevelResponse() {
    }

    public ChangeLevelResponse(int status, String level, int timeLeftMin, int points) {
        this.status = status;
        this.level = level;
        this.timeLeftMin = timeLeftMin;
        this.points = points;
    }

    public String getLevel() {
        return level;
    }

    public int getPoints() {
        return points;
    }

    public int getStatus() {
        return status;
    }

    public int getTimeLeftMin() {
        return timeLeftMin;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimeLeftMin(int timeLeftMin) {
        this.timeLeftMin = timeLeftMin;
    }
}
