// Stand-in for a class of the UPAds core analysis SDK: its presence tells Util the SDK is there.
package com.up.ads.analysis.g.a;

public class a {
}
