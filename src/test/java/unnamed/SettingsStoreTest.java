package unnamed;

import static org.junit.Assert.*;

import java.awt.Color;
import org.junit.Test;

public class SettingsStoreTest {
	public static int size = 3;
	public static String name = "a";
	public static Color color = Color.blue;

	@Test
	public void coloursParseByNameOrHex() {
		assertEquals(Color.red, SettingsStore.parseColor("red"));
		assertEquals(new Color(0x12ab34), SettingsStore.parseColor(SettingsStore.formatColor(new Color(0x12ab34))));
		assertNull(SettingsStore.parseColor("#xyz"));
	}

	@Test
	public void savedFieldsComeBackOnLoad() {
		SettingsStore.savePreferences(SettingsStoreTest.class, "test");
		size = 7;
		name = "b";
		color = Color.green;
		SettingsStore.loadPreferences(SettingsStoreTest.class, "test");
		assertEquals(3, size);
		assertEquals("a", name);
		assertEquals(Color.blue, color);
	}
}
