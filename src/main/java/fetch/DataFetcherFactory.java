package fetch;

import android.text.TextUtils;

import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.http.app.RequestTracker;
import org.xutils.http.request.AssetsRequest;
import org.xutils.http.request.HttpRequest;
import org.xutils.http.request.LocalFileRequest;
import org.xutils.http.request.UriRequest;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;

public final class DataFetcherFactory {

  private static final HashMap<String, Class<? extends UriRequest>> fetcherClasses = new HashMap<>();
  private static Class<? extends RequestTracker> loaderClass;

  /**
   * Returns a new RequestTracker from loaderClass. Returns null when no class is set or instantiation
   * fails; failures are logged, not thrown.
   */
  public static RequestTracker createLoader() {
    try {
      return loaderClass == null ? null : loaderClass.newInstance();
    } catch (Throwable e) {
      LogUtil.e(e.getMessage(), e);
    }
    return null;
  }

  /**
   * Picks a fetcher by URL scheme. A registered class for the scheme takes priority over the
   * built-in fetchers, so it needs a public (RequestParams, Class) constructor.
   */
  public static UriRequest createFetcher(RequestParams request, Type responseType) throws Throwable {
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
    final Class<? extends UriRequest> clazz = fetcherClasses.get(scheme);
    if (clazz != null) {
      try {
        Type arg = responseType instanceof ParameterizedType
            ? ((ParameterizedType) responseType).getRawType() : responseType;
        return clazz.getConstructor(RequestParams.class, Class.class).newInstance(request, arg);
      } catch (Throwable e) {
        // Reflection failures propagate as the original throwable, without a wrapper.
        throw sneakyThrow(e);
      }
    }
    // This is a prefix match, so both "http" and "https" land here.
    if (scheme.startsWith("http")) {
      return new HttpRequest(request, responseType);
    } else if (scheme.equals("assets")) {
      return new AssetsRequest(request, responseType);
    } else if (scheme.equals("file")) {
      return new LocalFileRequest(request, responseType);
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
