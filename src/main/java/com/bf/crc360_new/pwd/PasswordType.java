/*
 * Names the four input modes accepted by PasswordView.setPasswordType.
 */
package com.bf.crc360_new.pwd;

public enum PasswordType {
    NUMBER,
    TEXT,
    TEXTVISIBLE,
    TEXTWEB
}
