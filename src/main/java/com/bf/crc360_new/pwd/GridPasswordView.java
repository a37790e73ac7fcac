package com.bf.crc360_new.pwd;

/**
 * Holder of the change-listener type that PasswordView names. Nothing in the app builds a grid
 * password view or calls that listener, so the type carries no members.
 */
public class GridPasswordView {

	public interface OnPasswordChangedListener {
	}
}
