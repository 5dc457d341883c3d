package unnamed;

/**
 * Owner that a SimulatorBridge hands its indexed action calls on to.
 */
public interface IndexActionOwner {

	/**
	 * Whether the owner's item at this index is enabled.
	 */
	boolean isEnabled(int id);

	/**
	 * Performs the owner's item at this index.
	 */
	void perform(int id);
}
