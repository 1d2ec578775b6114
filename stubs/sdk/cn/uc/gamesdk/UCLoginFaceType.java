// Stand-in for the UC game SDK's login UI type passed to setLoginUISwitch.
package cn.uc.gamesdk;

public enum UCLoginFaceType {
    USE_WIDGET
}
