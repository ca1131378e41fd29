/*
 * Stand-in for the network library behind fetch/DataFetcherFactory (lib.net.* and its built-in
 * fetchers); only the members the factory calls.
 */
package fetch;

import lib.net.http.DataRequest;

import java.lang.reflect.Type;

public class HttpDataFetcher extends DataFetcher {
    public HttpDataFetcher(DataRequest request, Type responseType) {
        super(request, responseType);
    }
}
