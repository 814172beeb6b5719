// Stand-in for the Facebook Android SDK's Sharer (com.facebook.share, not served here): what a
// share gives back, the shared post's id.
package com.facebook.share;

public interface Sharer {
	final class Result {
		private final String postId;

		public Result (String postId) {
			this.postId = postId;
		}

		public String getPostId () {
			return postId;
		}
	}
}
