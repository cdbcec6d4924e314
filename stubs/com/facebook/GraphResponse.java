/* Stand-in for the Facebook SDK's GraphResponse: the reply a GraphRequest callback gets (no member is read). */
package com.facebook;

public class GraphResponse {
	GraphResponse() {
	}
}
