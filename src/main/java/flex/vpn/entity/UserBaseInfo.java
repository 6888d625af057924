/*
 * Holds the user fields nested inside UserResponse: points, level, invite code, an invite-active
 * value and the minutes left on the active level. Gson fills each field from its key, so a key the
 * server omits leaves its int at 0 or its String at null, because the no-argument constructor
 * leaves them at those defaults.
 */
package flex.vpn.entity;

import com.google.gson.annotations.SerializedName;

public class UserBaseInfo {

    @SerializedName("user_points") int points;
    String level;
    /**
     * The key "user_invite" is also the query name that ApiService.enterCode sends, so the invite
     * value read here and the code sent there share that name.
     */
    @SerializedName("user_invite") String invite;
    /**
     * The JSON key is spelled "invite_activ", without a final e; the annotation must keep that
     * spelling for the value to arrive.
     */
    @SerializedName("invite_activ") int inviteActive;
    /**
     * Same key, "minutes_active_level", as ChangeLevelResponse.timeLeftMin, so after a level
     * change the two hold comparable minute counts.
     */
    @SerializedName("minutes_active_level") int timeActiveLevelLeft;

    public UserBaseInfo() {
    }

    public UserBaseInfo(int points, String level, String invite, int inviteActive, int timeActiveLevelLeft) {
        this.points = points;
        this.level = level;
        this.invite = invite;
        this.inviteActive = inviteActive;
        this.timeActiveLevelLeft = timeActiveLevelLeft;
    }

    public String getInvite() {
        return invite;
    }

    public int getInviteActive() {
        return inviteActive;
    }

    public String getLevel() {
        return level;
    }

    public int getPoints() {
        return points;
    }

    public int getTimeActiveLevelLeft() {
        return timeActiveLevelLeft;
    }

    public void setInvite(String invite) {
        this.invite = invite;
    }

    public void setInviteActive(int inviteActive) {
        this.inviteActive = inviteActive;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setTimeActiveLevelLeft(int timeActiveLevelLeft) {
        this.timeActiveLevelLeft = timeActiveLevelLeft;
    }
}
