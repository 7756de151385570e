/*
 * Caches a delegate Provider's result without locking, so concurrent first calls may each invoke the
 * delegate.
 */
package app.inject;

import javax.inject.Provider;

/** Caches the value returned from its delegate, without locking. */
public final class LazyProvider implements Provider {
  public static final Object UNSET = new Object();

  public volatile dagger.internal.Provider delegate;
  public volatile Object value;

  @Override
  public final Object get() {
    Object value = this.value;
    if (value == UNSET) {
      dagger.internal.Provider provider = this.delegate;
      if (provider == null) {
        return this.value;
      }
      value = provider.get();

      this.value = value;
      // Cleared only after value is written, so a thread that finds no delegate reads the stored
      // value.
      this.delegate = null;
    }
    return value;
  }
}
