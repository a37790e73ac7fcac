package com.bf.crc360_new;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.bf.crc360_new.common.G;

/** 手机号加密码登录 */
public class LoginTest extends ServerTest {

	@Test
	public void knownAccountLogsInAndOpensMain() {
		logIn("13800000001", "123456");
		assertEquals("T001", G.Term_code);
	}
}
