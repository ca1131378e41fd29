/*
 * Stand-in for the network library behind fetch/DataFetcherFactory (lib.net.* and its built-in
 * fetchers); only the members the factory calls.
 */
package lib.net.http.source;

/** Where loaded data comes from. */
public interface DataSource {
}
