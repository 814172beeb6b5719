// Stand-in for the Facebook Android SDK's HttpMethod (com.facebook, not served here): how a Graph
// request acts on its path.
package com.facebook;

public enum HttpMethod {
	GET, POST, DELETE
}
