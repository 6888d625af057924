package flex.vpn.data.api;

import flex.vpn.entity.AdSettings;
import flex.vpn.entity.ChangeLevelResponse;
import flex.vpn.entity.ChangePointsResponse;
import flex.vpn.entity.EnterCodeResponse;
import flex.vpn.entity.Server;
import flex.vpn.entity.ServerConfig;
import flex.vpn.entity.UserResponse;

import java.util.List;

import p.a0.f_2;
import p.a0.t;
import p.d_2;

/**
 * Every endpoint returns a d_2 of its entity. The paths have no leading slash and BASE_URL ends
 * with one, so keep that pairing when adding endpoints.
 */
public interface ApiService {

    public static final String BASE_URL = "https://api.service.example/api/";

    @f_2("flex-servers")
    d_2<List<Server>> loadServers();

    @f_2("flex-server")
    d_2<ServerConfig> loadConfig(@t("ip") String ip);

    @f_2("flex-settings")
    d_2<AdSettings> settings();

    @f_2("flex/user/points/set")
    d_2<ChangePointsResponse> changeUserPoints(@t("points") int points);

    @f_2("flex/user/level/set")
    d_2<ChangeLevelResponse> changeUserLevel(@t("level") String level);

    /**
     * The query name user_invite is the same key UserBaseInfo reads into invite.
     */
    @f_2("flex/user/invite/set")
    d_2<EnterCodeResponse> enterCode(@t("user_invite") String code);

    @f_2("flex/user")
    d_2<UserResponse> getUserInfo();

}
