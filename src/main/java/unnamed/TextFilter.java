package unnamed;

/**
 * Decides which strings to keep; subclasses narrow the default, which keeps everything.
 */
public abstract class TextFilter {
  // accepts any string by default.
  public boolean accepts(final String str) {return true;}
}
