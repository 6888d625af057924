/*
 * Describes one VPN server, the element type of the list returned by ApiService.loadServers. Gson
 * fills name, country, signal, ping, status, ip and config by their field names, and flagUrl and
 * mapUrl from "flag_url" and "map_url". The connection config can also be fetched separately as a
 * ServerConfig through loadConfig, using this server's ip.
 */
package flex.vpn.entity;

import com.google.gson.annotations.SerializedName;

public class Server {

    private String name;
    private String country;
    /**
     * The initializer runs under the no-argument constructor, so a server whose signal is never
     * set reports HIGH rather than null.
     */
    private Signal signal = Signal.HIGH;
    private float ping;
    private Status status;
    @SerializedName("flag_url") private String flagUrl;
    @SerializedName("map_url") private String mapUrl;
    private String ip;
    private String config;


    public Server() {
    }

    /**
     * The parameter flag is stored in flagUrl, while country, ping and mapUrl keep their defaults:
     * null, 0 and null.
     */
    public Server(String name, Status status, Signal signal, String flag, String ip, String config) {
        this.name = name;
        this.status = status;
        this.signal = signal;
        this.flagUrl = flag;
        this.ip = ip;
        this.config = config;
    }

    public String getConfig() {
        return config;
    }

    public String getCountry() {
        return country;
    }

    public String getFlagUrl() {
        return flagUrl;
    }

    public String getIp() {
        return ip;
    }

    public String getMapUrl() {
        return mapUrl;
    }

    public String getName() {
        return name;
    }

    public float getPing() {
        return ping;
    }

    public Signal getSignal() {
        return signal;
    }

    public Status getStatus() {
        return status;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setFlagUrl(String flagUrl) {
        this.flagUrl = flagUrl;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMapUrl(String mapUrl) {
        this.mapUrl = mapUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPing(float ping) {
        this.ping = ping;
    }

    public void setSignal(Signal signal) {
        this.signal = signal;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * Only name, status, signal and flagUrl are printed; ip, config, country, ping and mapUrl are
     * left out of the text.
     */
    @Override
    public String toString() {
        return "Server{" +
                "name='" + name + '\'' +
                ", status=" + status +
                ", signal=" + signal +
                ", flagUrl='" + flagUrl + '\'' +
                '}';
    }
}
