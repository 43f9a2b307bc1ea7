package org.qtproject.qt.android.bindings;

import java.util.Arrays;
import java.util.List;

public abstract class ListUtils
{
    /**
     * A fixed-size list of the one element; a null element still makes a one-element list.
     */
    public static List asList(Object element) {
        return Arrays.asList(new Object[]{element});
    }
}
