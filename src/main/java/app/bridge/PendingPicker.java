/*
 * Records one outstanding picker request: the method name that started it, an optional source
 * label, and the reply channel still waiting for its answer.
 */
package app.bridge;

import reply.PhotoReplyChannel;

import kotlin.jvm.internal.Intrinsics;

public final class PendingPicker {
    public final String kind;
    public final String source;
    public final PhotoReplyChannel result;

    public PendingPicker(String kind, String source, PhotoReplyChannel result) {
        Intrinsics.checkNotNullParameter(kind, "kind");
        this.kind = kind;
        this.source = source;
        this.result = result;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof PendingPicker)) return false;
            PendingPicker that = (PendingPicker) other;
            if (!Intrinsics.areEqual(this.kind, that.kind)) return false;
            if (!Intrinsics.areEqual(this.source, that.source)) return false;
            // result is compared with its own equals, while kind and source use the null-tolerant
            // areEqual.
            if (!this.result.equals(that.result)) return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the fields as (kind*31 + source)*31 + result, with a null source counting as 0,
        // so it agrees with the fields equals compares.
        int hash = this.kind.hashCode() * 31;
        String str = this.source;
        return this.result.hashCode() + ((hash + (str == null ? 0 : str.hashCode())) * 31);
    }

    @Override
    public final String toString() {
        return "Pending(kind=" + this.kind + ", source=" + this.source + ", result=" + this.result + ")";
    }
}
