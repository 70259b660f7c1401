/*
 * Stores one Command and runs it on execute.
 */
package com.tencent.tmgp.birdq.utils;

class Invoker {
	public Command command;

	public void setCommand(Command cmd) {
		this.command = cmd;
	}

	public void execute() {
		this.command.execute();
	}
}
