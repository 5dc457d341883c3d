package unnamed;

import com.talvitec.model.system.Translator;

public class LabelLayer extends MultilineTextDrawer {
	public LabelLayer(int tag, String reference, String attribute, Translator translator) {
		super(tag, reference, attribute, 0);
		throw new UnsupportedOperationException("issue #7");
	}
}
