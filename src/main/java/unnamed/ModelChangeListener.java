package unnamed;

import java.util.EventListener;

/**
 * Told when the verifier options change.
 */
public interface ModelChangeListener extends EventListener {

	void updateSelectionMode(OptionsHolder holder);


}
