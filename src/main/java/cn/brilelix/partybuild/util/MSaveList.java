package cn.brilelix.partybuild.util;

import java.util.ArrayList;
import java.util.Collection;

/** A list that keeps out nulls: adding null, or a null collection, adds nothing. */
public class MSaveList<E> extends ArrayList<E> {

    @Override
    public boolean add(E e) {
        return e != null && super.add(e);
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        if (c == null) {
            return false;
        }
        boolean changed = false;
        for (E e : c) {
            changed |= add(e);
        }
        return changed;
    }
}
