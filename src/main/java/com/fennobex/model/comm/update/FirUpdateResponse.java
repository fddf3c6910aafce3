package com.fennobex.model.comm.update;

/**
 * Answer of the version check: the newest version code, its change log and where to get it.
 */
public class FirUpdateResponse {

    private String version;
    private String changelog;
    private String installUrl;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getChangelog() {
        return changelog;
    }

    public void setChangelog(String changelog) {
        this.changelog = changelog;
    }

    public String getInstallUrl() {
        return installUrl;
    }

    public void setInstallUrl(String installUrl) {
        this.installUrl = installUrl;
    }
}
