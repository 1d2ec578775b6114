// Stand-in for the UC game SDK's log level setting passed to initSDK.
package cn.uc.gamesdk;

public enum UCLogLevel {
    ERROR
}
