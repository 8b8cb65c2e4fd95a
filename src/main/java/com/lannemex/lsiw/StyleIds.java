/*
 * Holds one attribute resource ID in a public array.
 */
package com.lannemex.lsiw;

public final class StyleIds {
    public static final int[] attrIds = new int[]{
            2130903996
    };
}
