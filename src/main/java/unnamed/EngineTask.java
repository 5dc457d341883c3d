/*
 * Unit of work run against an Engine; reportError prints the stack trace and passes the message to
 * Main.infoError.
 */
package unnamed;

import com.talvitec.engine.Engine;
import com.talvitec.gui.Main;

public abstract class EngineTask {

	public abstract void execute(Engine engine) throws Exception;

	public static void reportError(Throwable throwable) {
		throwable.printStackTrace();
		Main.infoError.accepts(throwable.getMessage());
	}





}
