/*
 * Holds the app's own permission name, nested like android.Manifest.permission for the same lookup
 * style.
 */
package eu.zenrelia;

/**
 * Application specific permissions.
 */
@SuppressWarnings("unused")
public final class Manifest {

    /**
     * @see android.Manifest.permission
     */
    public static final class permission {

        public static final String C2D_MESSAGE = "eu.zenrelia.permission.C2D_MESSAGE";
    }
}
