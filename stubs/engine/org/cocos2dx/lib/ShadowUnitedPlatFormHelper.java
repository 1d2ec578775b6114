// Stand-in for the Cocos2d-x engine's native side of UnitedPlatFormHelper.SetUrlandVersion: no engine
// library is loaded under Robolectric, so this shadow takes the call and logs what the engine got.
package org.cocos2dx.lib;

import android.util.Log;

import org.pelrelia.BattleChess.UnitedPlatFormHelper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UnitedPlatFormHelper.class)
public class ShadowUnitedPlatFormHelper {

    @Implementation
    protected static void SetUrlandVersion(String packageUrl, String versionCode, String level30PackageUrl) {
        Log.i("Cocos2dxEngine", "SetUrlandVersion(" + packageUrl + ", " + versionCode + ", " + level30PackageUrl + ")");
    }
}
