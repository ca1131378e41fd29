/*
 * Stand-in for the network library behind fetch/DataFetcherFactory (lib.net.* and its built-in
 * fetchers); only the members the factory calls.
 */
package lib.net.http;

/** A request for the data at a URI. */
public class DataRequest {
    private final String uri;

    public DataRequest(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
