package flex.vpn.data.api;

import flex.vpn.entity.AdSettings;
import flex.vpn.entity.ChangeLevelResponse;
import flex.vpn.entity.ChangePointsResponse;
import flex.vpn.entity.EnterCodeResponse;
import flex.vpn.entity.Server;
import flex.vpn.entity.ServerConfig;
import flex.vpn.entity.UserResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Every endpoint returns a Call of its entity. The paths have no leading slash and BASE_URL ends
 * with one, so keep that pairing when adding endpoints.
 */
public interface ApiService {

    public static final String BASE_URL = "https://api.service.example/api/";

    @GET("flex-servers")
    Call<List<Server>> loadServers();

    @GET("flex-server")
    Call<ServerConfig> loadConfig(@Query("ip") String ip);

    @GET("flex-settings")
    Call<AdSettings> settings();

    @GET("flex/user/points/set")
    Call<ChangePointsResponse> changeUserPoints(@Query("points") int points);

    @GET("flex/user/level/set")
    Call<ChangeLevelResponse> changeUserLevel(@Query("level") String level);

    /**
     * The query name user_invite is the same key UserBaseInfo reads into invite.
     */
    @GET("flex/user/invite/set")
    Call<EnterCodeResponse> enterCode(@Query("user_invite") String code);

    @GET("flex/user")
    Call<UserResponse> getUserInfo();

}
