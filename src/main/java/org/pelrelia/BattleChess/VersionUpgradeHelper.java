/*
 * Offers an update in an alert dialog when the online parameters carry a higher version code than
 * the installed one; its positive button opens param.url in an ACTION_VIEW intent, and cancel only
 * closes the dialog.
 */
package org.pelrelia.BattleChess;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 在线参数里的版本比安装的新时，提示升级
 */
public class VersionUpgradeHelper {

	public static void check(final Activity activity, final OnlineParam param, int installedVersionCode) {
		// Equal codes count as current: with installed 2, param 2 shows nothing and param 3
		// prompts.
		if (param == null || param.versionCode <= installedVersionCode) {
			return;
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				new AlertDialog.Builder(activity)
						.setTitle("发现新版本")
						.setMessage("新版本：" + param.versionName)
						.setPositiveButton("更新", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(param.url)));
							}
						})
						.setNegativeButton("取消", null)
						.show();
			}
		});
	}
}
