// Stand-in for the AdMob SDK: names the network that a request's extras are for.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
