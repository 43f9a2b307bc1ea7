/*
 * Checks that ListUtils.asList wraps its single argument in a one-element list and keeps a null
 * argument as a null element.
 */
package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class ListUtilsTest {
    @Test
    public void asListHoldsTheOneElementEvenWhenNull() {
        assertEquals(Arrays.asList("word"), ListUtils.asList("word"));
        assertEquals(Collections.singletonList(null), ListUtils.asList(null));
    }
}
