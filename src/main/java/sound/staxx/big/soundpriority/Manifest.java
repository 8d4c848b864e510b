/*
 * Holds one string constant naming this package's C2D_MESSAGE permission.
 */
package sound.staxx.big.soundpriority;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="sound.staxx.big.soundpriority.permission.C2D_MESSAGE";
  }
}
