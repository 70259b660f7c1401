/*
 * Holds sound command name constants along with the SoundObject and loop flag that a command
 * carries.
 */
package com.tencent.tmgp.birdq.utils;

class SoundCommandContext {
	public static String CMDPreloadSound = "CMDPreloadSound";
	public static String CMDPlayLocalSound = "CMDPlayLocalSound";
	public static String CMDPlayLocalBackSound = "CMDPlayLocalBackSound";
	public static String CMDStopSound = "CMDStopSound";
	public static String CMDstopBackSound = "CMDstopBackSound";
	protected SoundObject so;
	private boolean loop;
	

	public SoundObject getSo() {
		return so;
	}


	public void setSo(SoundObject so) {
		this.so = so;
	}


	public boolean isLoop() {
		return loop;
	}


	public void setLoop(boolean loop) {
		this.loop = loop;
	}


}
