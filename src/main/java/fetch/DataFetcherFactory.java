package fetch;

import android.text.TextUtils;

import lib.net.common.util.Logger;
import lib.net.http.DataRequest;
import lib.net.http.source.DataSource;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;

public final class DataFetcherFactory {

  private static final HashMap<String, Class<? extends DataFetcher>> fetcherClasses = new HashMap<>();
  private static Class<? extends DataSource> loaderClass;

  /**
   * Returns a new DataSource from loaderClass. Returns null when no class is set or instantiation
   * fails; failures are logged, not thrown.
   */
  public static DataSource createLoader() {
    try {
      return loaderClass == null ? null : loaderClass.newInstance();
    } catch (Throwable e) {
      Logger.error(e.getMessage(), e);
    }
    return null;
  }

  /**
   * Picks a fetcher by URL scheme. A registered class for the scheme takes priority over the
   * built-in fetchers, so it needs a public (DataRequest, Class) constructor.
   */
  public static DataFetcher createFetcher(DataRequest request, Type responseType) {
    String url = request.getUri();
    String scheme = null;
    int index = url.indexOf(":");
    if (index > 0) {
      scheme = url.substring(0, index);
    } else if (url.startsWith("/")) {
      scheme = "file";
    }

    if (TextUtils.isEmpty(scheme)) {
      throw new IllegalArgumentException("The url not be support: " + url);
    }
    final Class<? extends DataFetcher> clazz = fetcherClasses.get(scheme);
    if (clazz != null) {
      try {
        Type arg = responseType instanceof ParameterizedType
            ? ((ParameterizedType) responseType).getRawType() : responseType;
        return clazz.getConstructor(DataRequest.class, Class.class).newInstance(request, arg);
      } catch (Throwable e) {
        // Reflection failures propagate as the original throwable, without a wrapper.
        throw sneakyThrow(e);
      }
    }
    // This is a prefix match, so both "http" and "https" land here.
    if (scheme.startsWith("http")) {
      return new HttpDataFetcher(request, responseType);
    } else if (scheme.equals("assets")) {
      return new AssetDataFetcher(request, responseType);
    } else if (scheme.equals("file")) {
      return new FileDataFetcher(request, responseType);
    } else {
      throw new IllegalArgumentException("The url not be support: " + url);
    }
  }

  // Rethrows the original exception unchanged without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
