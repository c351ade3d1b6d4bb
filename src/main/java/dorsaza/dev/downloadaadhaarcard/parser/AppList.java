/*
 * Plain data holder filled through its setters; every field is null until set, and no setter
 * checks its value.
 */
package dorsaza.dev.downloadaadhaarcard.parser;

/**
 * One app of a list from the server: its name, its link and its icon.
 */
public class AppList {
    private String appName, appUrl, appImage;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getAppImage() {
        return appImage;
    }

    public void setAppImage(String appImage) {
        this.appImage = appImage;
    }
}
