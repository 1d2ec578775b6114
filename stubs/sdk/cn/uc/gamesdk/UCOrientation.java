// Stand-in for the UC game SDK's screen orientation passed to setOrientation.
package cn.uc.gamesdk;

public enum UCOrientation {
    PORTRAIT
}
