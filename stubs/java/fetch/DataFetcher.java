/*
 * Stand-in for the network library behind fetch/DataFetcherFactory (lib.net.* and its built-in
 * fetchers); only the members the factory calls.
 */
package fetch;

import lib.net.http.DataRequest;

import java.lang.reflect.Type;

/** Fetches the data of one request as the response type. */
public abstract class DataFetcher {
    protected final DataRequest request;
    protected final Type responseType;

    protected DataFetcher(DataRequest request, Type responseType) {
        this.request = request;
        this.responseType = responseType;
    }
}
