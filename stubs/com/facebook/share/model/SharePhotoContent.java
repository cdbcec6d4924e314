/* Stand-in for the Facebook SDK's SharePhotoContent: a kind of content ShareDialog.canShow is asked about. */
package com.facebook.share.model;

public class SharePhotoContent {
}
