/*
 * Compares two File objects only by whether each name is book.json or publication.json; both flags
 * go to w0_2.c, whose result is returned as the order.
 */
package app.bridge;

import util.Checks;

import com.google.android.gms.internal.play_billing.w0_2;

import java.io.File;
import java.util.Comparator;

public final class BookFileOrder implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        Boolean aRank = Checks.areEqual(((File) o1).getName(), "book.json") || Checks.areEqual(((File) o1).getName(), "publication.json");
        return w0_2.c(aRank, Checks.areEqual(((File) o2).getName(), "book.json") || Checks.areEqual(((File) o2).getName(), "publication.json"));
    }
}
