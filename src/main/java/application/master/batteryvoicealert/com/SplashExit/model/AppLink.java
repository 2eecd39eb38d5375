/*
 * Plain holder for one entry built by SplashLoader.parseApps: a name, a link and an icon link,
 * each copied from a JSON string field and null until set.
 */
package application.master.batteryvoicealert.com.SplashExit.model;

public class AppLink {
    private String name;
    private String link;
    private String iconLink;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getIconLink() {
        return iconLink;
    }

    public void setIconLink(String iconLink) {
        this.iconLink = iconLink;
    }
}
