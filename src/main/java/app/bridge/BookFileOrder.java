/*
 * Compares two File objects only by whether each name is book.json or publication.json; both flags
 * go to compareValues, whose result is returned as the order.
 */
package app.bridge;

import java.io.File;
import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;

public final class BookFileOrder implements Comparator<File> {
    @Override
    public final int compare(File o1, File o2) {
        Boolean aRank = Intrinsics.areEqual(o1.getName(), "book.json") || Intrinsics.areEqual(o1.getName(), "publication.json");
        return ComparisonsKt.compareValues(aRank, Intrinsics.areEqual(o2.getName(), "book.json") || Intrinsics.areEqual(o2.getName(), "publication.json"));
    }
}
