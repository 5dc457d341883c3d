/*
 * Persists the public static non-final fields of a given class in the user preference tree under a
 * fixed node, one key per field named prefix.fieldName. Fields of type boolean, int, float,
 * double, String and java.awt.Color are handled, and any other type is skipped. Colours travel as
 * text, written by formatColor and read back by parseColor, both using colorsByName, which is
 * filled once from the constants of java.awt.Color. A field whose access or conversion fails is
 * skipped without error.
 */
package unnamed;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

public abstract class SettingsStore
{

    public static Color parseColor(String text)
    {
        if(text == null)
            return null;
        // Names of java.awt.Color constants, such as "red" or "RED", are tried before hex; a
        // constant's eight-digit hex value leads to its name.
        Object entry = colorsByName.get(text);
        if(entry instanceof String)
            entry = colorsByName.get(entry);
        if(entry != null)
            return (Color)entry;
        // Anything up to and including the first '#' is dropped unless '#' is the last character,
        // and the rest is parsed as hex. new Color(int) ignores bits above 24, so "#ff8000" gives
        // an opaque colour with red 255, green 128, blue 0. Unparsable text returns null.
        int hashIndex = text.indexOf('#');
        if(hashIndex + 1 < text.length())
            text = text.substring(hashIndex + 1);
        try
        {
            return new Color(Integer.parseInt(text, 16));
        }
        catch(Exception ignored)
        {
            return null;
        }
    }

    public static String formatColor(Color color)
    {
        if(color == null)
            return "black";
        // A constant's colour is written by its name. Otherwise alpha is masked off and leading
        // zeros drop. For example, a blue of 0000ff gives "ff", which parses back to the same colour.
        String hex = Integer.toHexString(color.getRGB() & 0xffffff);
        // The lookup uses the full ARGB value, so a colour with alpha below 255 never gets a name,
        // as the Color constants are opaque; its alpha is also lost in the hex form.
        Object name = colorsByName.get(Integer.toHexString(color.getRGB()));
        if(name == null)
            return '#' + hex;
        else
            return name.toString();
    }

    /**
     * Each key is read with the field's current value as default, so a missing key leaves the
     * field as it is; a colour whose stored text does not parse is also left unchanged.
     */
    public static void loadPreferences(Class settingsClass, String prefix)
    {
        for(Field field : settingsClass.getFields())
        {
            String typeName = field.getType().getName();
            int modifiers = field.getModifiers();
            if(!Modifier.isFinal(modifiers) && Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers))
                try
                {
                    String key = prefix + '.' + field.getName();
                    if(typeName.equals("boolean"))
                        field.setBoolean(null, prefs.getBoolean(key, field.getBoolean(null)));
                    else
                    if(typeName.equals("int"))
                        field.setInt(null, prefs.getInt(key, field.getInt(null)));
                    else
                    if(typeName.equals("float"))
                        field.setFloat(null, prefs.getFloat(key, field.getFloat(null)));
                    else
                    if(typeName.equals("double"))
                        field.setDouble(null, prefs.getDouble(key, field.getDouble(null)));
                    else
                    if(typeName.equals("java.awt.Color"))
                    {
                        Color color = parseColor(prefs.get(key, formatColor((Color)field.get(null))));
                        if(color != null)
                            field.set(null, color);
                    } else
                    if(typeName.equals("java.lang.String"))
                        field.set(null, prefs.get(key, (String)field.get(null)));
                }
                catch(Exception ignored) { }
        }

    }

    /**
     * Writes each eligible field under the same keys loadPreferences reads; a null String makes
     * Preferences.put throw, so that field is skipped.
     */
    public static void savePreferences(Class settingsClass, String prefix)
    {
        for(Field field : settingsClass.getFields())
        {
            String typeName = field.getType().getName();
            int modifiers = field.getModifiers();
            try
            {
                if(!Modifier.isFinal(modifiers) && Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers))
                {
                    String key = prefix + '.' + field.getName();
                    if(typeName.equals("boolean"))
                        prefs.putBoolean(key, field.getBoolean(null));
                    else
                    if(typeName.equals("int"))
                        prefs.putInt(key, field.getInt(null));
                    else
                    if(typeName.equals("float"))
                        prefs.putFloat(key, field.getFloat(null));
                    else
                    if(typeName.equals("double"))
                        prefs.putDouble(key, field.getDouble(null));
                    else
                    if(typeName.equals("java.awt.Color"))
                        prefs.put(key, formatColor((Color)field.get(null)));
                    else
                    if(typeName.equals("java.lang.String"))
                        prefs.put(key, (String)field.get(null));
                }
            }
            catch(Exception ignored) { }
        }

    }

    /**
     * Maps each Color constant's name to its Color, and its eight-digit ARGB hex to a name.
     */
    private static final Map colorsByName = new HashMap();
    private static Preferences prefs = Preferences.userRoot().node("/com/talvitec/gui");

    /**
     * Lower- and upper-case constants share a hex value, so the hex entry holds whichever name
     * getFields returns last, and that order is not specified.
     */
    static
    {
        try
        {
            for(Field field : Color.class.getFields())
            {
                if(field.getType().getName().equals("java.awt.Color"))
                    try
                    {
                        Color color = (Color)field.get(null);
                        String name = field.getName();
                        colorsByName.put(name, color);
                        colorsByName.put(Integer.toHexString(color.getRGB()), name);
                    }
                    catch(Exception ignored) { }
            }

        }
        catch(Exception ignored) { }
    }
}
