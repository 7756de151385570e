/*
 * Caches a DelegateSource result without locking, so concurrent first calls may each invoke the
 * delegate.
 */
package app.inject;

import javax.inject.Provider;

import source.DelegateSource;

/** Caches the value returned from its delegate, without locking. */
public final class LazyProvider implements Provider {
  public static final Object UNSET = new Object();

  public volatile DelegateSource delegate;
  public volatile Object value;

  @Override
  public final Object get() {
    Object value = this.value;
    if (value == UNSET) {
      DelegateSource provider = this.delegate;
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
