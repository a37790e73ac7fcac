package com.bf.crc360_new;

/**
 * 会议签到: the meeting sign-in page at extra "url" (built by MyPersonalActivity from url_store).
 */
public class DoSignInActivity extends DetailMessageInfoActivity {

	@Override
	protected String getPageTitle() {
		return "会议签到";
	}
}
