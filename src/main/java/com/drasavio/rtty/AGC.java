package com.drasavio.rtty;

/**
 * Automatic gain control of a tone channel. rttyDecode only creates it; nothing reads it yet.
 */
public class AGC {
	public AGC(int attack, int decay) {
	}
}
