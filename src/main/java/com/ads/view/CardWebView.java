/*
 * Shows one ad card in a WebView: the constructor picks which card of the AdData to show and
 * whether its content is a URL or inline HTML, and loadCard then fetches it. A touch on the
 * visible card sets clickPending, and while it is set the page's navigations are reported to the
 * Listener as taps. The inner PageClient turns load errors, finished pages and link resolutions
 * into Listener callbacks. destroy tears down the WebView and clears every reference, so the view
 * cannot be used afterwards.
 */
package com.ads.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.ads.util.AppUtils;
import com.ads.view.AdData.ContentType;

class CardWebView extends WebView {

	public enum CardType {
		END_CARD, CLICKABLE_CARD, PRIVACY_CARD, PLAYABLE
	}

	private AdData model;
	private Listener listener;
	private Context context;
	private ContentType contentType = ContentType.URL;
	private CardType cardType;
	/**
	 * Set by a touch and cleared only at the start of a networked loadCard, so after one tap every
	 * later navigation counts as user-initiated.
	 */
	private boolean clickPending = false;

	public CardWebView(Context context, AdData model, CardType cardType) {
		this(context, model, cardType, ContentType.URL);
	}

	public CardWebView(Context context, AdData model, CardType cardType, ContentType contentType) {
		super(context);
		this.context = context;
		this.model = model;
		this.cardType = cardType;
		this.contentType = contentType;
		configureWebView();
	}

	private void configureWebView() {
		super.setWebViewClient(new PageClient());
		super.getSettings().setJavaScriptEnabled(true);
		super.getSettings().setLoadWithOverviewMode(true);
		super.getSettings().setUseWideViewPort(true);
	}

	/**
	 * Chooses the content by card type; any type other than the three named ones, including null,
	 * falls through to the privacy card. With contentType HTML the string is the markup itself
	 * rather than an address. Only PLAYABLE supplies a base URL, so loadDataWithBaseURL is used
	 * only for a playable card with a non-blank base. When offline nothing loads, and the listener
	 * gets onError with the content string.
	 */
	public void loadCard() {
		String baseUrl = null;
		String fileUrl = "";
		if (CardType.END_CARD == cardType) {
			fileUrl = model.getEndCard();
		} else if (CardType.CLICKABLE_CARD == cardType) {
			fileUrl = model.getClickableCard().getContent();
		} else if (CardType.PLAYABLE == cardType) {
			fileUrl = model.getPlayable().getContent();
			baseUrl = model.getPlayable().getBaseUrl();
		} else {
			fileUrl = model.getPrivacyCard().getContent();
		}

		if (AppUtils.isNetworkConnected(context)) {
			clickPending = false;
			if (ContentType.HTML == contentType) {

				if (AppUtils.isNotBlank(baseUrl)) {
					super.loadDataWithBaseURL(baseUrl, fileUrl, "text/html", "UTF-8", null);
				} else {
					super.loadData(fileUrl, "text/html", "UTF-8");
				}
			} else {
				super.loadUrl(fileUrl);
			}
		} else {
			showError(fileUrl);
		}
	}

	class PageClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Reports the URL before link resolution, so a tapped link is reported even if it is
			// then handed to LinkHandler.
			if ((listener != null) && clickPending) {
				listener.onLinkTapped(url);
			}

			String fileName = LinkHandler.resolve(url, false);
			// A non-blank name from LinkHandler means the link is opened outside this view;
			// returning true keeps the WebView from loading it, and a failure in open is reported
			// as an error for the URL.
			if (AppUtils.isNotBlank(fileName)) {
				try {
					LinkHandler.open(context, fileName);
					view.stopLoading();
				} catch (Exception e) {
					showError(url);
				}
				return true;
			}

			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			showError(failingUrl);
		}

		@Override
		public void onPageFinished(WebView webView, String url) {
			if (listener != null) {
				listener.onPageLoaded(url);
			}
		}
	}

	private void showError(String asset) {
		if (listener != null) {
			listener.onError(asset);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// A touch on the visible card marks following navigations as user-initiated
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getVisibility() == View.VISIBLE) {
				clickPending = true;
				if (listener != null) {
					listener.onLinkTapped(null);
				}
			}
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void destroy() {
		super.stopLoading();
		super.setWebChromeClient(null);
		super.setWebViewClient(null);
		super.removeAllViews();
		super.destroyDrawingCache();
		super.destroy();

		// Cleared after super.destroy, so a later loadCard would dereference a null model.
		model = null;
		listener = null;
		cardType = null;
		context = null;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * All callbacks are optional; each call site checks for a null listener first.
	 */
	protected interface Listener {
		void onError(String asset);

		void onLinkTapped(String url);

		void onPageLoaded(String url);
	}
}
