/*
 * Carries the reply to ApiService.enterCode: a status code, an error string that stays null when
 * the response has no "error" key, and the user's points from "user_points".
 */
package flex.vpn.entity;

import com.google.gson.annotations.SerializedName;

public class EnterCodeResponse {

    int status;
    String error;
    @SerializedName("user_points") int points;

    public EnterCodeResponse() {
    }

    public EnterCodeResponse(int status, String error, int points) {
        this.status = status;
        this.error = error;
        this.points = points;
    }

    public String getError() {
        return error;
    }

    public int getPoints() {
        return points;
    }

    public int getStatus() {
        return status;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
