package unnamed;

public final class SimulatorBridge extends IndexAction {

	public final IndexActionOwner owner;

	public SimulatorBridge(IndexActionOwner c) {

		owner = c;
		// Qualified super call: c.actionContext becomes the enclosing instance of this
		// IndexAction.
		c.actionContext.super();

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
