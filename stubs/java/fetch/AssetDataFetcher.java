/*
 * Stand-in for the network library behind fetch/DataFetcherFactory (lib.net.* and its built-in
 * fetchers); only the members the factory calls.
 */
package fetch;

import lib.net.http.DataRequest;

import java.lang.reflect.Type;

public class AssetDataFetcher extends DataFetcher {
    public AssetDataFetcher(DataRequest request, Type responseType) {
        super(request, responseType);
    }
}
