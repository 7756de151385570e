/*
 * Memoizes a delegate Provider's result using double-checked locking. of() wraps a delegate only
 * once, and get() calls the delegate at most once under the instance lock. The result is cached,
 * and the delegate is dropped afterwards.
 */
package app.inject;

import javax.inject.Provider;

/** Thread-safe wrapper which caches the value returned from its delegate Provider. */
public final class ScopedProvider implements Provider {
  /**
   * Sentinel for "not yet computed", compared by identity, so a delegate that returns null still
   * gets cached.
   */
  public static final Object UNSET = new Object();

  /** Wraps {@code delegate} in a {@link ScopedProvider} if it is not already scoped. */
  public static Provider of(Provider delegate) {
    if (delegate instanceof ScopedProvider) {
      return delegate;
    }
    ScopedProvider provider = new ScopedProvider();
    provider.value = UNSET;
    provider.delegate = delegate;
    return provider;
  }

  public volatile Provider delegate;
  public volatile Object value;

  @Override
  public final Object get() {
    Object value = this.value;
    if (value == UNSET) {
      synchronized (this) {
        value = this.value;
        if (value == UNSET) {
          value = delegate.get();
          Object newValue;
          // Because the lock is reentrant, a recursive get() from inside delegate.get() can store
          // a value first; a different second result signals a cycle.
          if ((newValue = this.value) != UNSET && newValue != value) {
            throw new IllegalStateException(
                "Scoped provider was invoked recursively returning"
                    + " different results: "
                    + newValue
                    + " & "
                    + value
                    + "."
                    + " This is likely due to a circular dependency.");
          }
          this.value = value;
          this.delegate = null;
        }
      }
    }

    return value;
  }
}
