/*
 * Bundles several commands into one, so Document.execute(Command[]) records them as a single undo
 * step.
 */
package com.talvitec.model.core2;

/**
 * Runs its commands in order; undo runs them backwards.
 */
public final class CompoundCommand implements Command {
    private final Command[] commands;

    public CompoundCommand(Command[] commands) {
        this.commands = commands;
    }

    public final void execute() {
        for (int i = 0; i < commands.length; i++)
            commands[i].execute();
    }

    /**
     * Going backwards undoes each command in the state its own execute left.
     */
    public final void undo() {
        for (int i = commands.length - 1; i >= 0; i--)
            commands[i].undo();
    }
}
