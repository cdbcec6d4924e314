/* Stand-in for the Facebook SDK's ShareLinkContent: a kind of content ShareDialog.canShow is asked about. */
package com.facebook.share.model;

public class ShareLinkContent {
}
