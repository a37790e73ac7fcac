package com.bf.crc360_new.bean;

/**
 * A province of the "respond.list" array read by AddressSelectorActivity.JsonTools. Only the type is
 * used; no member is read.
 */
public class Province {
}
