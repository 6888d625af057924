/*
 * Wraps the reply to ApiService.getUserInfo: a status code and a UserBaseInfo read from the nested
 * "user" object.
 */
package flex.vpn.entity;

import com.google.gson.annotations.SerializedName;

public class UserResponse {

    int status;
    @SerializedName("user") UserBaseInfo user;

    public UserResponse() {
    }

    public UserResponse(int status, UserBaseInfo user) {
        this.status = status;
        this.user = user;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns null when the response had no "user" object, so callers must check it before reading
     * points or level.
     */
    public UserBaseInfo getUser() {
        return user;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUser(UserBaseInfo user) {
        this.user = user;
    }
}
