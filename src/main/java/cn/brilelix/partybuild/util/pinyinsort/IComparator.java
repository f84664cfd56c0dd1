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
        String letters1 = o1.getSortLetters();
        String letters2 = o2.getSortLetters();
        if ("#".equals(letters1) != "#".equals(letters2)) {
            return "#".equals(letters1) ? 1 : -1;
        }
        return letters1.compareTo(letters2);
    }
}
