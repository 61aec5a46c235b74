/*
 * Holds the name of the app's own C2D_MESSAGE permission as a constant.
 */
package co.torvotro.asset;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="co.torvotro.asset.permission.C2D_MESSAGE";
  }
}
