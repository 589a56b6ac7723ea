// Stand-in for n1.UrlBuilder of the outside HTTP DNS client (which no registry serves): it builds the
// query URL of the DNS service, "https://" + server + "/resolve?name=" + name + "&type=" + type, for the
// server that setServer names (none until it is set).
package n1;

public class UrlBuilder {
    /** Appended to a query that may be answered over plain HTTP. */
    public static String suffix = "&insecure=1";

    private static final UrlBuilder INSTANCE = new UrlBuilder();

    private volatile String server = "";

    public static UrlBuilder getInstance() {
        return INSTANCE;
    }

    public void setServer(String server) {
        this.server = server == null ? "" : server;
    }

    public String build(StringBuffer url, String name, String type) {
        url.append("https://").append(server).append("/resolve?name=").append(name);
        if (type != null && !type.isEmpty()) {
            url.append("&type=").append(type);
        }
        return url.toString();
    }
}
