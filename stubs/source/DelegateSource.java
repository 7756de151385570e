/*
 * Stand-in for Dagger's internal provider type (the dependency-injection runtime is not served
 * here): the source a LazyProvider asks once for the value it then caches.
 */
package source;

public interface DelegateSource {
    Object get();
}
