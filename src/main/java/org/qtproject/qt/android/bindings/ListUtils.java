package org.qtproject.qt.android.bindings;

import java.util.List;

public abstract class ListUtils
{
    /**
     * Whatever d_2.a returns for a one-element array holding element is passed straight back; a
     * null element still makes a one-element array.
     */
    public static List asList(Object element) {
        return d_2.a(new Object[]{element});
    }
}
