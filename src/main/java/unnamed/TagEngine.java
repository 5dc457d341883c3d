/*
 * SwiXml engine for the given client that also recognises the tags modepanel, domtextfield, strut
 * and tab in XML layouts and maps them to the matching GUI classes.
 */
package unnamed;

import com.talvitec.gui.ModePanel;
import com.talvitec.gui.Strut;
import com.talvitec.gui.Tab;
import com.talvitec.gui.editor.DomTextField;

import org.swixml.SwingEngine;

public final class TagEngine extends SwingEngine {





	public TagEngine(Object client) {

		super(client);
		getTaglib().registerTag("modepanel", ModePanel.class);
        getTaglib().registerTag("domtextfield", DomTextField.class);
        getTaglib().registerTag("strut", Strut.class);
        getTaglib().registerTag("tab", Tab.class);

	}





}
