// Stand-in for Realm's io.realm.OrderedCollectionChangeSet (in-memory, for running on the JVM): what a
// commit did to live results, as ranges. Deletions are indices in the old results, insertions and changes
// indices in the new ones. Objects found in both lists keep their place if they stay in the same order
// (the longest such run is kept); the others count as deleted and inserted. A kept object counts as
// changed if the commit changed it or an object it links to.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class OrderedCollectionChangeSet {

    public static final class Range {
        public final int startIndex;
        public final int length;

        Range(int startIndex, int length) {
            this.startIndex = startIndex;
            this.length = length;
        }

        @Override
        public String toString() {
            return "[" + startIndex + "," + length + "]";
        }
    }

    private final Range[] deletions;
    private final Range[] insertions;
    private final Range[] changes;

    private OrderedCollectionChangeSet(Range[] deletions, Range[] insertions, Range[] changes) {
        this.deletions = deletions;
        this.insertions = insertions;
        this.changes = changes;
    }

    public Range[] getDeletionRanges() {
        return deletions;
    }

    public Range[] getInsertionRanges() {
        return insertions;
    }

    public Range[] getChangeRanges() {
        return changes;
    }

    @Override
    public String toString() {
        return "deletions " + Arrays.toString(deletions) + ", insertions " + Arrays.toString(insertions)
                + ", changes " + Arrays.toString(changes);
    }

    /** The first load of asynchronous results: everything is new. */
    static OrderedCollectionChangeSet loaded(int size) {
        Range[] none = new Range[0];
        return new OrderedCollectionChangeSet(none, size == 0 ? none : new Range[]{new Range(0, size)}, none);
    }

    /** From old to now after a commit that changed touched; null when nothing changed. */
    static OrderedCollectionChangeSet between(List<?> old, List<?> now, Set<RealmObject> touched) {
        Map<Object, Integer> oldIndex = new IdentityHashMap<>();
        for (int i = 0; i < old.size(); i++) {
            oldIndex.put(old.get(i), i);
        }
        int[] from = new int[now.size()];
        for (int j = 0; j < from.length; j++) {
            Integer i = oldIndex.get(now.get(j));
            from[j] = i == null ? -1 : i;
        }
        boolean[] keptNew = longestIncreasing(from);
        boolean[] keptOld = new boolean[old.size()];
        List<Integer> deleted = new ArrayList<>();
        List<Integer> inserted = new ArrayList<>();
        List<Integer> changed = new ArrayList<>();
        for (int j = 0; j < from.length; j++) {
            if (!keptNew[j]) {
                inserted.add(j);
            } else {
                keptOld[from[j]] = true;
                if (RealmStore.changed(now.get(j), touched)) {
                    changed.add(j);
                }
            }
        }
        for (int i = 0; i < keptOld.length; i++) {
            if (!keptOld[i]) {
                deleted.add(i);
            }
        }
        if (deleted.isEmpty() && inserted.isEmpty() && changed.isEmpty()) {
            return null;
        }
        return new OrderedCollectionChangeSet(ranges(deleted), ranges(inserted), ranges(changed));
    }

    /** Marks the entries (skipping -1) of a longest strictly increasing subsequence of a. */
    private static boolean[] longestIncreasing(int[] a) {
        int[] tails = new int[a.length];
        int[] previous = new int[a.length];
        int length = 0;
        for (int j = 0; j < a.length; j++) {
            if (a[j] < 0) {
                continue;
            }
            int low = 0;
            int high = length;
            while (low < high) {
                int middle = (low + high) >>> 1;
                if (a[tails[middle]] < a[j]) {
                    low = middle + 1;
                } else {
                    high = middle;
                }
            }
            previous[j] = low > 0 ? tails[low - 1] : -1;
            tails[low] = j;
            if (low == length) {
                length++;
            }
        }
        boolean[] kept = new boolean[a.length];
        for (int j = length > 0 ? tails[length - 1] : -1; j >= 0; j = previous[j]) {
            kept[j] = true;
        }
        return kept;
    }

    private static Range[] ranges(List<Integer> indices) {
        List<Range> ranges = new ArrayList<>();
        int i = 0;
        while (i < indices.size()) {
            int start = indices.get(i);
            int end = i;
            while (end + 1 < indices.size() && indices.get(end + 1) == indices.get(end) + 1) {
                end++;
            }
            ranges.add(new Range(start, end - i + 1));
            i = end + 1;
        }
        return ranges.toArray(new Range[0]);
    }
}
