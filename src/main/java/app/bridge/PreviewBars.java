/*
 * Snapshot of which system bars were visible and of the bar behavior before fullscreen preview,
 * kept so that exit can put each one back; equality and hashing cover all four fields.
 */
package app.bridge;

public final class PreviewBars {
    /**
     * Each flag is true when that bar was visible at the moment the snapshot was taken.
     */
    public final boolean statusBars;
    public final boolean navigationBars;
    public final boolean captionBars;
    public final int behavior;

    public PreviewBars(boolean statusBars, boolean navigationBars, boolean captionBars, int behavior) {
        this.statusBars = statusBars;
        this.navigationBars = navigationBars;
        this.captionBars = captionBars;
        this.behavior = behavior;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PreviewBars)) return false;
        PreviewBars that = (PreviewBars) other;
        if (this.statusBars != that.statusBars) return false;
        if (this.navigationBars != that.navigationBars) return false;
        if (this.captionBars != that.captionBars) return false;
        return this.behavior == that.behavior;
    }

    @Override
    public final int hashCode() {
        // Folds the fields as ((status*31 + navigation)*31 + caption)*31 + behavior; with all bars
        // false (1237 each) and behavior 0 the result is 38078571.
        int r = Boolean.hashCode(this.statusBars) * 31;
        int r1 = (Boolean.hashCode(this.navigationBars) + r) * 31;
        int r2 = (Boolean.hashCode(this.captionBars) + r1) * 31;
        return Integer.hashCode(this.behavior) + r2;
    }

    @Override
    public final String toString() {
        return "PreviewBars(status=" + this.statusBars + ", navigation=" + this.navigationBars + ", caption=" + this.captionBars + ", behavior=" + this.behavior + ")";
    }
}
