/*
 * Checks the web pages opened from the personal centre. Each test clicks through to a screen,
 * reads the last URL its WebView was asked to load and fetches that URL itself over HTTP, because
 * Robolectric's WebView records loads without fetching them. The page text is then matched against
 * the server's seed content. The sign-in test also follows a link on the page to change the
 * server's state, then reloads the page.
 */
package com.bf.crc360_new;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** 个人中心打开的网页：会议签到、C币详情、积分详情、CRC协议，都由本机的服务器给出 */
public class PersonalPagesTest extends ServerTest {

	@Test
	public void meetingPageListsTheUsersMeetings() throws IOException {
		String page = get(pageOf(open(personal(), R.id.rlt_fragment_personal_sign, DoSignInActivity.class), R.id.web_detail_messageinfo_normal));
		assertTrue(page, page.contains("2017年度终端大会") && page.contains("春季新品培训会"));
	}

	@Test
	public void signingInThroughTheMeetingLinkShowsTheMeetingSigned() throws IOException {
		String url = pageOf(open(personal(), R.id.rlt_fragment_personal_sign, DoSignInActivity.class), R.id.web_detail_messageinfo_normal);
		Matcher link = Pattern.compile("<h3>2017年度终端大会</h3><p>[^<]*</p><p><a href=\"([^\"]+)\">签到</a>").matcher(get(url));
		// The pattern ties the link to this meeting's block, so the group is the href of its 签到
		// link. The href may be relative, so it is resolved against the page URL, as the WebView
		// would do.
		assertTrue(link.find());
		get(new URL(new URL(url), link.group(1)).toString());
		String page = get(url);
		assertTrue(page, page.contains("<h3>2017年度终端大会</h3><p>2017-01-10 09:00 深圳市南山区会展中心</p><p>已签到"));
		// After signing in, the meeting shows 已签到 and no 签到 link is left anywhere on the page.
		assertFalse(page, page.contains("签到</a>"));
	}

	@Test
	public void coinPageShowsTheRules() throws IOException {
		Activity peas = open(personal(), R.id.lin_fragment_personal_peas, MyPeasActivity.class);
		String page = get(pageOf(open(peas, R.id.tv_item_activity_title_view_right, GetPeasActivity.class), R.id.web_getpeas_normal));
		assertTrue(page, page.contains("<li>每日首次登录获得1 C币</li>"));
	}

	@Test
	public void integralPageShowsTheRules() throws IOException {
		Activity integral = open(personal(), R.id.lin_fragment_personal_integral, MyIntegralActivity.class);
		String page = get(pageOf(open(integral, R.id.tv_item_activity_title_view_right, GetIntegralActivity.class), R.id.web_getintegral_normal));
		assertTrue(page, page.contains("<li>终端每进货100元获得1积分</li>"));
	}

	@Test
	public void protocolPageShowsTheTerminalsAgreement() throws IOException {
		Activity health = open(personal(), R.id.rlt_fragment_personal_health, HealthActivity.class);
		String page = get(pageOf(open(health, R.id.tv_health_agreement_demand, CRCProtocolActivtity.class), R.id.webview_protocol_agreement));
		assertTrue(page, page.contains("<h1>2016年度协议达成</h1>"));
		assertTrue(page, page.contains("<tr><td>第一季度</td><td>5000 PV</td><td>4000 PV (80%)</td>"));
	}

	/** Logs in the seed user and opens the personal centre from the home page's personal icon. */
	private MyPersonalActivity personal() {
		return open(logIn("13800000001", "123456"), R.id.iv_fragment_home_personal, MyPersonalActivity.class);
	}

	private static String pageOf(Activity screen, int webView) {
		// Gives null if nothing was loaded, and throws ClassCastException if the id is not a
		// WebView.
		return shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
	}

	/** What the server answers at the URL, as the WebView would load it. */
	private static String get(String url) throws IOException {
		// Reads the whole body and decodes it as UTF-8. The stream is closed even when reading
		// fails.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
