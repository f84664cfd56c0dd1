package cn.brilelix.partybuild.util.pinyinsort;

import java.util.Comparator;

/**
 * Orders by sort letter, A to Z, with "#" (names not starting with a letter) last.
 */
public class IComparator implements Comparator<IComparator.Sortable> {

    public interface Sortable {
        String getSortLetters();
    }

    @Override
    public int compare(Sortable o1, Sortable o2) {
        String l1 = o1.getSortLetters();
        String l2 = o2.getSortLetters();
        if ("#".equals(l1) != "#".equals(l2)) {
            return "#".equals(l1) ? 1 : -1;
        }
        return l1.compareTo(l2);
    }
}
