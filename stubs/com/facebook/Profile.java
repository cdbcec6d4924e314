/* Stand-in for the Facebook SDK's Profile: this stand-in never sets a profile (see ProfileTracker). */
package com.facebook;

public class Profile {
}
