// Stand-in for AndroidX core internals that the served library doesn't expose; only the members this app calls.
package app.path;

/**
 * Path data as parsed from an SVG-style path string (androidx core's PathParser.PathDataNode,
 * whose constructors are not public).
 */
public final class PathModels {
    private PathModels() {
    }

    /**
     * One command of the path: its letter and its numbers.
     */
    public static final class PathSegment {
        public char type;
        public float[] params;
    }
}
