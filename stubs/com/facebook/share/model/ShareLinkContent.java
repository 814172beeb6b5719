// Stand-in for the Facebook Android SDK's ShareLinkContent (com.facebook.share.model, not served
// here): a link to share, with its image, title and description.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Only the link, image, title and description are kept, unlike the SDK's content, which also takes
 * fields such as people and place ids.
 */
public final class ShareLinkContent {
	private final Uri contentUrl;
	private final Uri imageUrl;
	private final String contentTitle;
	private final String contentDescription;

	ShareLinkContent (Builder builder) {
		this.contentUrl = builder.contentUrl;
		this.imageUrl = builder.imageUrl;
		this.contentTitle = builder.contentTitle;
		this.contentDescription = builder.contentDescription;
	}

	public Uri getContentUrl () {
		return contentUrl;
	}

	public Uri getImageUrl () {
		return imageUrl;
	}

	public String getContentTitle () {
		return contentTitle;
	}

	public String getContentDescription () {
		return contentDescription;
	}

	public static final class Builder {
		Uri contentUrl;
		Uri imageUrl;
		String contentTitle;
		String contentDescription;

		public Builder setContentUrl (Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public Builder setImageUrl (Uri imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}

		public Builder setContentTitle (String contentTitle) {
			this.contentTitle = contentTitle;
			return this;
		}

		public Builder setContentDescription (String contentDescription) {
			this.contentDescription = contentDescription;
			return this;
		}

		public ShareLinkContent build () {
			return new ShareLinkContent(this);
		}
	}
}
