// Stand-in for the Facebook Android SDK's GameRequestContent (com.facebook.share.model, not served
// here): what a game request sends, its message, object id and data.
package com.facebook.share.model;

/**
 * Only the message, object id and data are kept, unlike the SDK's content, which also takes a
 * title and recipients.
 */
public final class GameRequestContent {
	private final String message;
	private final String objectId;
	private final String data;

	GameRequestContent (Builder builder) {
		this.message = builder.message;
		this.objectId = builder.objectId;
		this.data = builder.data;
	}

	public String getMessage () {
		return message;
	}

	public String getObjectId () {
		return objectId;
	}

	public String getData () {
		return data;
	}

	public static final class Builder {
		String message;
		String objectId;
		String data;

		public Builder setMessage (String message) {
			this.message = message;
			return this;
		}

		public Builder setObjectId (String objectId) {
			this.objectId = objectId;
			return this;
		}

		public Builder setData (String data) {
			this.data = data;
			return this;
		}

		public GameRequestContent build () {
			return new GameRequestContent(this);
		}
	}
}
