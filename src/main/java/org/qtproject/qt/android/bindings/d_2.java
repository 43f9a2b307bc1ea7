package org.qtproject.qt.android.bindings;

import java.util.Arrays;
import java.util.List;

/**
 * Array helper behind ListUtils.
 */
public abstract class d_2
{
    /**
     * A fixed-size List of the array's elements, in order.
     */
    public static List a(Object[] elements) {
        return Arrays.asList(elements);
    }
}
