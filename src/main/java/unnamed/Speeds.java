package unnamed;

/**
 * Tables that the cspeed and aspeed script commands index.
 */
public final class Speeds {
	/** Pixels per tick; each divides 16. */
	public static final int[] moveSpeeds = {1, 2, 4, 8};
	/** Ticks per animation frame. */
	public static final int[] turnSpeeds = {1, 2, 4, 8};
}
