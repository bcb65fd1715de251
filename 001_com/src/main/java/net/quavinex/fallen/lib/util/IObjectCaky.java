package net.quavinex.fallen.lib.util;

/**
 * Declares no methods itself and only groups the nested types.
 */
public interface IObjectCaky {

    public static enum Type {

        FINAL,

        MANUAL;

    } // end of Type.

    /**
     * Functional interface for reviewing input when caky framework calls
     */
    @FunctionalInterface
    public interface CakyReviewer<S> {

        public int review(S source);

    } // end of CakyReviewer.

    /**
     * Functional interface for loading values when caky framework calls
     */
    @FunctionalInterface
    public interface CakyLoader<S, T> {

        public T load(S source);

    } // end of CakyLoader.

} // end of IObjectCaky.
