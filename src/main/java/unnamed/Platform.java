package unnamed;

public final class Platform {
	public static boolean isMacOSX() { throw new UnsupportedOperationException("issue #4"); }
}
