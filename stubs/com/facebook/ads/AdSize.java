// Stand-in for the ad SDK's AdSize (served by no registry).
package com.facebook.ads;

public enum AdSize {
	BANNER_320_50
}
