package com.ads.view;

/**
 * Content of one ad as shown by CardWebView: the end card and the clickable, playable and
 * privacy cards. Any card may be null when the ad has none.
 */
public class AdData {

	/**
	 * How a card's content string is loaded: as a URL, or as an HTML document.
	 */
	public enum ContentType {
		URL, HTML
	}

	/**
	 * A card's content (a URL or HTML, see ContentType) and the base URL that relative links in
	 * HTML content resolve against, or null.
	 */
	public static class Card {
		private final String content;
		/**
		 * Only used for HTML content; may be null.
		 */
		private final String baseUrl;

		public Card(String content, String baseUrl) {
			this.content = content;
			this.baseUrl = baseUrl;
		}

		public String getContent() {
			return content;
		}

		public String getBaseUrl() {
			return baseUrl;
		}
	}

	/**
	 * Unlike the other cards, a plain string with no base URL; may be null.
	 */
	private final String endCard;
	private final Card clickableCard;
	private final Card playable;
	private final Card privacyCard;

	/**
	 * All fields are final, so an AdData does not change after construction.
	 */
	public AdData(String endCard, Card clickableCard, Card playable, Card privacyCard) {
		this.endCard = endCard;
		this.clickableCard = clickableCard;
		this.playable = playable;
		this.privacyCard = privacyCard;
	}

	public String getEndCard() {
		return endCard;
	}

	public Card getClickableCard() {
		return clickableCard;
	}

	public Card getPlayable() {
		return playable;
	}

	public Card getPrivacyCard() {
		return privacyCard;
	}
}
