package unnamed;

import java.util.EventListener;

/**
 * Has no methods; it serves only as a type for these listeners.
 */
public interface ModelChangeListener extends EventListener {



}
