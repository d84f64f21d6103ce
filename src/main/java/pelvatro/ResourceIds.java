/*
 * Holds three fixed arrays of int resource ids as shared static constants.
 */
package pelvatro;

public abstract class ResourceIds {
    public static final int[] firstIds = {2130903477, 2130903478, 2130903479};
    public static final int[] secondIds = {2130903351, 2130903552};
    public static final int[] thirdIds = {2130903602, 2130903603};
}
