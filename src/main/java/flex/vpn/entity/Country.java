/*
 * Groups a list of Server entries under one country name and flag URL, together with an expanded
 * flag that the constructor does not set, so it starts false.
 */
package flex.vpn.entity;

import java.util.List;

public class Country {

    private String mFlagUrl;
    private String mName;
    private List<Server> mServers;
    private boolean isExpanded;

    /**
     * The list is stored as passed, not copied, so getServers hands back that same list and
     * changes made through either reference show in both.
     */
    public Country(String mFlagUrl, String mName, List<Server> mServers) {
        this.mFlagUrl = mFlagUrl;
        this.mName = mName;
        this.mServers = mServers;
    }

    public String getFlagUrl() {
        return mFlagUrl;
    }

    public String getName() {
        return mName;
    }

    public List<Server> getServers() {
        return mServers;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public void setFlagUrl(String mFlagUrl) {
        this.mFlagUrl = mFlagUrl;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setServers(List<Server> mServers) {
        this.mServers = mServers;
    }
}
