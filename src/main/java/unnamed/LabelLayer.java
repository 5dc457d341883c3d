package unnamed;

import com.talvitec.model.core2.Property;
import com.talvitec.model.system.Translator;

/**
 * Draws a label of a process's template as that process sees it: the text goes through the
 * process's Translator before it is measured and painted.
 */
public class LabelLayer extends MultilineTextDrawer {
	private Translator translator;

	public LabelLayer(int tag, String reference, String attribute, Translator translator) {
		// Labels in the simulator are never selected, so no related layer is marked (-1).
		super(tag, reference, attribute, -1);
		this.translator = translator;
	}

	@Override
	public String getText(Property property) {
		// Translated before measuring as well as painting, so the size fits the shown text. A null
		// text stays null.
		return translator.translate(super.getText(property));
	}
}
