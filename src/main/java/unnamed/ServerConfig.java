/*
 * Builds the portal URLs from host, port, path and page fields that other code fills after
 * construction.
 */
package unnamed;

import engine.GameMIDlet;

/**
 * Where the portal lives. GameMIDlet fills the fields from its settings; PullHttp asks for the
 * URLs.
 */
public final class ServerConfig {
	public String host;
	public int port;
	public String path;
	public String downloadPage;
	public String proxyHost;
	public int proxyPort;

	/**
	 * Leaves every field unset; the midlet argument is not read here.
	 */
	public ServerConfig(GameMIDlet midlet) {
	}

	/** host:port, sent as the X-Online-Host header. */
	public final String getHost() {
		return this.host + ":" + this.port;
	}

	public final String getPath() {
		return this.path + this.downloadPage;
	}

	public final String getPath(String scheme) {
		return scheme + "://" + getHost() + getPath();
	}

	/** The URL to connect to: through the proxy when proxyHost is set, else straight to host. */
	public final String getUrl(String scheme) {
		if (this.proxyHost == null)
			return getPath(scheme);
		// With a proxy, the proxy's host and port take the place of host:port in the URL while the
		// path stays the same.
		return scheme + "://" + this.proxyHost + ":" + this.proxyPort + getPath();
	}
}
