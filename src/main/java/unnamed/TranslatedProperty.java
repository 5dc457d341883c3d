/*
 * Wraps a property's inherited display value with a Translator and offers no list of choices to
 * pick from.
 */
package unnamed;

import com.talvitec.model.core2.Property;
import com.talvitec.model.system.Translator;

import java.util.Vector;

public final class TranslatedProperty extends PropertyInfo {

  private Translator translator;

  public TranslatedProperty(final int objType, final String name, final String desc, final Translator translator) {
    super(objType, name, desc, -1);
    this.translator = translator;
  }

  @Override
  public final String getTranslatedValue(final Property prop) {
    // Translates what the base class would show, not the raw property value.
    return translator.translate(super.getTranslatedValue(prop));
  }

  @Override
  public final Vector getChoices(final Property prop) {
    // null signals no fixed set of choices for this property.
    return null;
  }

}
