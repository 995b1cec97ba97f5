/*
 * Holds the package's custom permission name as a string constant.
 */
package jp.ne.telronor.apps.manoli;

public final class Manifest {
    public final static class permission {
        public static final java.lang.String C2D_MESSAGE="jp.ne.telronor.apps.manoli.permission.C2D_MESSAGE";
    }
}
