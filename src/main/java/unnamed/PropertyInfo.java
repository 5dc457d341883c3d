package unnamed;

import com.talvitec.model.core2.Property;
import java.util.Vector;

/**
 * Describes a property of one kind of object: its name, a description and how many choices it
 * offers; its value is shown as text.
 */
public class PropertyInfo {

	public PropertyInfo(int objType, String name, String description, int choices) {
	}

	/**
	 * The value as text; an unset property gives "".
	 */
	public String getTranslatedValue(Property prop) {
		Object value = prop.getValue();
		// An unset property shows as "", never as "null".
		return value == null ? "" : value.toString();
	}

	/**
	 * No choice list by default.
	 */
	public Vector getChoices(Property prop) {
		// Null, not an empty Vector, means there is no choice list.
		return null;
	}
}
