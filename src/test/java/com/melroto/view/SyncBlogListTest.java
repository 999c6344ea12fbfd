/*
 * Tests binding and unbinding a weibo service through an authorize page served by the test server,
 * along with the preference rules behind that state. bindSina clicks row 0 of SyncBlogList, which
 * starts AuthorizationAct for a result. Once the WebView has loaded the authorize URL, approve
 * fetches that page and pulls out the link's target. That target is handed to the WebViewClient as
 * a tap would hand it over, and AuthorizationAct then sets result code 1 and starts a fresh
 * SyncBlogList. Whether a row is bound is read from its button's drawable: cancel_bond_blog means
 * bound, bond_blog means unbound. The bound service and its token are read back through
 * SharedPreferencesUtil and the server's weiboTokens records.
 */
package com.melroto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ncg.ac.util.HttpClientUtil;

import com.melroto.model.OAuth;
import com.melroto.util.ConfigUtil;
import com.melroto.util.SharedPreferencesUtil;

public class SyncBlogListTest extends ServerTestCase {

	/** What the user's tap on the authorize page's link leads to: the callback address. */
	private static String approve(String authorizeUrl) throws Exception {
		// The greedy leading .* backtracks to the last href on the page, so that link's value is
		// returned. With no href, nothing matches and the whole page comes back unchanged.
		return HttpClientUtil.getStringByGet(authorizeUrl, null).replaceAll("(?s).*href=\"([^\"]*)\".*", "$1");
	}

	private static ImageView button(SyncBlogList list, int row) {
		ListView rows = (ListView) list.findViewById(R.id.mysynclist);
		// Passing a null convertView draws a fresh row, so the result reflects the adapter's state
		// now and not an older view.
		return (ImageView) rows.getAdapter().getView(row, null, rows).findViewById(R.id.sync_blog);
	}

	private static int shown(ImageView button) {
		// The resource id the drawable was created from is the only way these tests tell the bound
		// icon from the unbound one.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	/** Binds sina through its sign-in page and returns the list it goes back to. */
	private static SyncBlogList bindSina() throws Exception {
		SyncBlogList list = Robolectric.setupActivity(SyncBlogList.class);
		button(list, 0).performClick();
		AuthorizationAct auth = Robolectric.buildActivity(AuthorizationAct.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
		WebView web = (WebView) auth.findViewById(R.id.authorizationView);
		// The authorize page loads asynchronously, so the test waits until a URL has been recorded
		// before reading it.
		waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		// Hands the callback address to the WebView's own client directly, as a tap on the page's
		// link would.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, approve(shadowOf(web).getLastLoadedUrl()));
		// A result code of 1 shows that AuthorizationAct accepted the callback.
		assertEquals(1, shadowOf(auth).getResultCode());
		// The test returns to the list through the SyncBlogList that AuthorizationAct starts, not
		// through an activity result.
		return Robolectric.buildActivity(SyncBlogList.class, shadowOf(auth).getNextStartedActivity()).setup().get();
	}

	@Test
	public void bindsSinaThroughItsSignInAndUnbindsIt() throws Exception {
		SyncBlogList bound = bindSina();
		assertEquals("sina", SharedPreferencesUtil.getInstance().getUserdWeibo(context));
		String token = SharedPreferencesUtil.getInstance().getAccessToken(context, "sina");
		// The token stored on the device must match an access-kind token that the server recorded
		// for sina.
		assertNotNull(server.first("weiboTokens", "kind", "access", "service", "sina", "oauth_token", token));
		ImageView button = button(bound, 0);
		assertEquals(R.drawable.cancel_bond_blog, shown(button));

		button.performClick();
		// Confirms the unbind dialog; afterwards the same button shows the unbound icon, and both
		// the service and the token read back as "".
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(R.drawable.bond_blog, shown(button));
		assertEquals("", SharedPreferencesUtil.getInstance().getUserdWeibo(context));
		assertEquals("", SharedPreferencesUtil.getInstance().getAccessToken(context, "sina"));
	}

	@Test
	public void anUnboundRowShownAgainStaysUnbound() throws Exception {
		SyncBlogList bound = bindSina();
		button(bound, 0).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// Drawing the row again after unbinding must still show the unbound icon and not an
		// earlier state.
		assertEquals(R.drawable.bond_blog, shown(button(bound, 0)));
	}

	@Test
	public void removingAServiceNotBoundChangesNoOther() {
		SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
		// Removing sina while nothing is bound leaves "", and removing it while qq is bound must
		// leave qq in place.
		prefs.removeUseredWeibo(context, "sina");
		assertEquals("", prefs.getUserdWeibo(context));
		prefs.setUseredWeibo(context, "qq");
		prefs.removeUseredWeibo(context, "sina");
		assertEquals("qq", prefs.getUserdWeibo(context));
	}

	@Test
	public void eachAppUserSeesTheServicesHeBound() throws Exception {
		addUser("signer_ora");
		addUser("signer_pat");
		// Bindings are kept per app user: ora binds sina, pat then sees an unbound row, and ora
		// sees it bound again.
		LoginActivityTest.login("signer_ora", "secret1");
		bindSina();
		LoginActivityTest.login("signer_pat", "secret1");
		assertEquals(R.drawable.bond_blog, shown(button(Robolectric.setupActivity(SyncBlogList.class), 0)));
		LoginActivityTest.login("signer_ora", "secret1");
		assertEquals(R.drawable.cancel_bond_blog, shown(button(Robolectric.setupActivity(SyncBlogList.class), 0)));
	}

	@Test
	public void showsTheTokensOfRenrensCallback() throws Exception {
		// renren is selected and its data set up before OAuth builds the authorize URL that
		// approve follows.
		ConfigUtil.getInstance().setCurWeibo("renren");
		ConfigUtil.getInstance().initRenrenData();
		String callback = approve(OAuth.getInstance().getAuthorizeUrl());
		ShowAccessTokenAct act = Robolectric.buildActivity(ShowAccessTokenAct.class,
				new Intent(context, ShowAccessTokenAct.class).putExtra("oauth_verifier_url", callback)).setup().get();
		String token = (String) server.first("weiboTokens", "kind", "access").get("oauth_token");
		String text = ((TextView) act.findViewById(R.id.accessTokenView)).getText().toString();
		// The full text is passed as the failure message, so a mismatch shows what the screen
		// actually said.
		assertTrue(text, text.endsWith("accessToken = " + token));
	}
}
