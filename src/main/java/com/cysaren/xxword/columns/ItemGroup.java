/*
 * Holds a group title with an untyped list of its items.
 */
package com.cysaren.xxword.columns;

import java.util.ArrayList;

public final class ItemGroup {
    public String title;
    public ArrayList items;
}
