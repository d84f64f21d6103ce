package ui.attrs;

/**
 * Values stay ascending; styled-attribute indices follow array position, so inserting shifts later
 * indices.
 */
public abstract class AttrIds {
    // Styleable attribute ids: two framework attributes followed by app attributes
    public static final int[] attrs = {
            16843071,
            16843072,
            2130903150,
            2130903151,
            2130903152,
            2130903154,
            2130903155,
            2130903156,
            2130903232,
            2130903233,
            2130903234,
            2130903235,
            2130903236
    };
}
