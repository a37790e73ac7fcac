package com.bf.crc360_new;

/**
 * 产品简介: the product's introduction page, extra "url" (from the product detail screens).
 */
public class WebProductInfoActivity extends DetailMessageInfoActivity {

	@Override
	protected String getPageTitle() {
		return "产品简介";
	}
}
