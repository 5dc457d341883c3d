/*
 * IndexAction that forwards every enabled check and every perform call, by id, to the owner given
 * at construction.
 */
package unnamed;

public final class SimulatorBridge extends IndexAction {

	public final IndexActionOwner owner;

	public SimulatorBridge(IndexActionOwner c) {

		owner = c;

	}

	@Override
	public final boolean isEnabled(int id) {

		return owner.isEnabled(id);

	}

	@Override
	public final void perform(int id) {

		owner.perform(id);

	}





}
