package unnamed;

/**
 * Action over an indexed set of items: each index can be enabled and performed on its own.
 */
public abstract class IndexAction {

	/**
	 * Whether the item at this index can be performed now.
	 */
	public abstract boolean isEnabled(int id);

	/**
	 * Performs the action on the item at this index.
	 */
	public abstract void perform(int id);
}
