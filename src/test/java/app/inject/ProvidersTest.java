/*
 * Checks the two provider wrappers: ScopedProvider, which returns its delegate's first result on
 * every get and refuses a recursive call that yields a different object, and LazyProvider, whose
 * fields are set directly before its first get.
 */
package app.inject;

import static org.junit.Assert.*;

import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Provider;

import org.junit.Test;

public class ProvidersTest {
    @Test
    public void scopedProviderWrapsOnceAndCallsDelegateOnce() {
        AtomicInteger calls = new AtomicInteger();
        // Raw Provider types let the lambda's Integer result pass without generics.
        Provider scoped = ScopedProvider.of(() -> calls.incrementAndGet());
        // Wrapping a provider that is already scoped returns it unchanged.
        assertSame(scoped, ScopedProvider.of(scoped));
        Object value = scoped.get();
        assertSame(value, scoped.get());
        assertEquals(1, calls.get());
    }

    @Test
    public void scopedProviderRejectsRecursiveDifferentResult() {
        Provider[] self = new Provider[1];
        AtomicInteger calls = new AtomicInteger();
        self[0] = ScopedProvider.of(() -> {
            // The first call re-enters through self[0]; that inner call returns its own new
            // Object, so the outer result differs from it.
            if (calls.incrementAndGet() == 1) self[0].get();
            return new Object();
        });
        IllegalStateException error = assertThrows(IllegalStateException.class, () -> self[0].get());
        assertTrue(error.getMessage().contains("circular dependency"));
    }

    @Test
    public void lazyProviderCallsDelegateOnceAndCaches() {
        AtomicInteger calls = new AtomicInteger();
        LazyProvider lazy = new LazyProvider();
        // UNSET is the state in which get has no cached value and calls the delegate.
        lazy.value = LazyProvider.UNSET;
        // The delegate answers made only on its first call, so a second call would show up as
        // again.
        lazy.delegate = () -> calls.incrementAndGet() == 1 ? "made" : "again";
        assertEquals("made", lazy.get());
        assertEquals("made", lazy.get());
        assertEquals(1, calls.get());
    }
}
