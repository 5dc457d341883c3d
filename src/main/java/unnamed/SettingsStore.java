package unnamed;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

/**
 * Colours are read by constant name or hex. Preferences are mirrored through reflection on public
 * fields.
 */
public abstract class SettingsStore
{

    public static Color parseColor(String s)
    {
        if(s == null)
            return null;
        // Names of java.awt.Color constants, such as "red" or "RED", are tried before hex; a
        // constant's eight-digit hex value leads to its name.
        Object obj = colorsByName.get(s);
        if(obj instanceof String)
            obj = colorsByName.get(obj);
        if(obj != null)
            return (Color)obj;
        // Everything up to and including '#' is dropped. Without a '#' the whole string is parsed.
        // For example, "#ff0000" gives pure red. Unparsable text gives null.
        int i = s.indexOf('#');
        if(i + 1 < s.length())
            s = s.substring(i + 1);
        try
        {
            return new Color(Integer.parseInt(s, 16));
        }
        catch(Exception exception)
        {
            return null;
        }
    }

    public static String formatColor(Color color)
    {
        // A null colour is written as "black".
        if(color == null)
            return "black";
        // A constant's colour is written by its name. Otherwise alpha is masked off and leading
        // zeros drop. For example, a blue of 0000ff gives "ff", which parses back to the same colour.
        String s = Integer.toHexString(color.getRGB() & 0xffffff);
        Object obj = colorsByName.get(Integer.toHexString(color.getRGB()));
        if(obj == null)
            return '#' + s;
        else
            return obj.toString();
    }

    public static void loadPreferences(Class class1, String s)
    {
        Field afield[] = class1.getFields();
        Field afield1[] = afield;
        int i = afield1.length;
        for(int j = 0; j < i; j++)
        {
            Field field = afield1[j];
            String s1 = field.getType().getName();
            int k = field.getModifiers();
            // Only public, static, non-final fields are touched, including inherited ones. The key
            // is the prefix, a dot and the field name. The current value is the default, and any
            // failure leaves that field unchanged.
            if(!Modifier.isFinal(k) && Modifier.isPublic(k) && Modifier.isStatic(k))
                try
                {
                    String s2 = s + '.' + field.getName();
                    if(s1.equals("boolean"))
                        field.setBoolean(null, prefs.getBoolean(s2, field.getBoolean(null)));
                    else
                    if(s1.equals("int"))
                        field.setInt(null, prefs.getInt(s2, field.getInt(null)));
                    else
                    if(s1.equals("float"))
                        field.setFloat(null, prefs.getFloat(s2, field.getFloat(null)));
                    else
                    if(s1.equals("double"))
                        field.setDouble(null, prefs.getDouble(s2, field.getDouble(null)));
                    else
                    if(s1.equals("java.awt.Color"))
                    {
                        Color color = parseColor(prefs.get(s2, formatColor((Color)field.get(null))));
                        if(color != null)
                            field.set(null, color);
                    } else
                    if(s1.equals("java.lang.String"))
                        field.set(null, prefs.get(s2, (String)field.get(null)));
                }
                catch(Exception exception) { }
        }

    }

    public static void savePreferences(Class class1, String s)
    {
        Field afield[] = class1.getFields();
        Field afield1[] = afield;
        int i = afield1.length;
        for(int j = 0; j < i; j++)
        {
            Field field = afield1[j];
            String s1 = field.getType().getName();
            int k = field.getModifiers();
            try
            {
                if(!Modifier.isFinal(k) && Modifier.isPublic(k) && Modifier.isStatic(k))
                {
                    String s2 = s + '.' + field.getName();
                    if(s1.equals("boolean"))
                        prefs.putBoolean(s2, field.getBoolean(null));
                    else
                    if(s1.equals("int"))
                        prefs.putInt(s2, field.getInt(null));
                    else
                    if(s1.equals("float"))
                        prefs.putFloat(s2, field.getFloat(null));
                    else
                    if(s1.equals("double"))
                        prefs.putDouble(s2, field.getDouble(null));
                    else
                    if(s1.equals("java.awt.Color"))
                        prefs.put(s2, formatColor((Color)field.get(null)));
                    else
                    if(s1.equals("java.lang.String"))
                        prefs.put(s2, (String)field.get(null));
                }
            }
            catch(Exception exception) { }
        }

    }

    private static final Map colorsByName = new HashMap();
    private static Preferences prefs = Preferences.userRoot().node("/com/talvitec/gui");

    static
    {
        (new String[1])[0] = "main.currentDir";
        try
        {
            Field afield[] = Class.forName("java.awt.Color").getFields();
            Field afield1[] = afield;
            int i = afield1.length;
            for(int j = 0; j < i; j++)
            {
                Field field = afield1[j];
                if(field.getType().getName().equals("java.awt.Color"))
                    try
                    {
                        Color color = (Color)field.get(null);
                        String s = field.getName();
                        colorsByName.put(s, color);
                        // Each Color constant is also keyed by its full eight-digit hex value,
                        // alpha included, mapping back to the constant's name.
                        colorsByName.put(Integer.toHexString(color.getRGB()), s);
                    }
                    catch(Exception exception) { }
            }

        }
        catch(Exception exception1) { }
    }
}
