package unnamed;

import com.talvitec.gui.verifier.Options;

/**
 * Holds a reference to verifier options.
 */
public final class OptionsHolder {

  public Options options;

  public OptionsHolder(Options opt) {
    // The reference is stored as given, and the field stays public and mutable.
    options = opt;
  }

}
