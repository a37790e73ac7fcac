package com.bf.crc360_new;

/**
 * 资讯详情: the post at extra "url", titled by extra "board_name".
 */
public class DetailMyTipsActivity extends DetailMessageInfoActivity {

	@Override
	protected String getPageTitle() {
		return getIntent().getStringExtra("board_name");
	}
}
