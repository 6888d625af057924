/*
 * Pairs a server ip with its config string, the shape ApiService.loadConfig returns for the ip it
 * is queried with.
 */
package flex.vpn.entity;

public class ServerConfig {

    String ip;
    String config;

    public ServerConfig() {
    }

    public ServerConfig(String ip, String config) {
        this.ip = ip;
        this.config = config;
    }

    public String getConfig() {
        return config;
    }

    public String getIp() {
        return ip;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
