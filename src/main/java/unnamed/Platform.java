package unnamed;

public final class Platform {
	private Platform() {
	}

	/**
	 * True when the os.name system property names macOS.
	 */
	public static boolean isMacOSX() {
		// Any os.name that contains "mac", in any case, counts.
		return System.getProperty("os.name").toLowerCase().indexOf("mac") != -1;
	}
}
