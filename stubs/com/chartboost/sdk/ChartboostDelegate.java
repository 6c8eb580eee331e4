package com.chartboost.sdk;

/**
 * Stand-in for the Chartboost SDK's delegate: the one question the stand-in asks the game.
 */
public interface ChartboostDelegate {
    boolean shouldDisplayInterstitial(String location);
}
