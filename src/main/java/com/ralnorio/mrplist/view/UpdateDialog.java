/*
 * Checks a remote service for a newer build of the running app and, when one is offered, asks the
 * user whether to download and install it. The version query runs on a background worker, the JSON
 * reply is parsed in the result callback, and download and install run on a new thread after the
 * user confirms. The package is cached under its MD5 value and installed only after its hash
 * matches the one in the reply. Errors produce a dialog only when the caller did not ask for a
 * silent check.
 */
package com.ralnorio.mrplist.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;

import com.edroid.common.utils.ApkUtils;
import com.edroid.common.utils.HttpUtils;
import com.edroid.common.utils.Md5Utils;
import com.edroid.common.utils.WorkThread;
import com.ralnorio.app.R;
import com.ralnorio.mrplist.moduls.Common;

import java.io.File;

import org.json.JSONObject;

public class UpdateDialog {
    private Activity activity;
    private Context context;
    /**
     * When false, request and parse failures are dropped without showing any dialog.
     */
    private boolean showErr;

	/**
	 * Construction starts the check at once; the instance is afterwards reached only through its
	 * callbacks.
	 */
	private UpdateDialog(Activity activity, String appid, boolean showErr){
        this.activity = activity;
        // The application context serves package lookup and install, while the activity is kept
        // for building dialogs.
        this.context = this.activity.getApplicationContext();
        this.showErr = showErr;

        checkVersion(appid);
    }

	private void checkVersion(final String appid){
        WorkThread.getDefault().postTask(new WorkThread.ITask<String>() {
            @Override
            public String onDo(Object... params) {
                try {
                    // Sends the installed versionName with the app id so the server can decide
                    // whether an update is offered.
                    PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    return HttpUtils.get("http://app-update.example/api/api.php?action=updateC&app=" + appid + "&ver=" + pi.versionName);
                } catch (Exception e) {
                    // Any failure here, including the network request, becomes null, which
                    // onResult treats as a failed request.
                    return null;
                }
            }

            @Override
            public void onResult(String result) {
                System.out.println("update=" + result);
                if (result != null) {
                    showDlg(result);
                } else if(showErr) {
                    showDlgErr("请求失败");
                }
            }
        });
    }

	private void showDlgErr(String msg){
        new AlertDialog.Builder(activity)
                .setTitle("更新失败")
                .setMessage(msg)
                .create()
                .show();
    }

	private void showDlg(String json) {
        try {
            JSONObject jo = new JSONObject(json);

            // A code other than 200 is thrown with the data string as its message, so the catch
            // below shows that text as the error.
            if(jo.getInt("code") != 200)
            	throw new RuntimeException(jo.getString("data"));
            jo = jo.getJSONObject("data");

            final String ver = jo.getString("ver");
            final String info = jo.getString("info");
            final String md5 = jo.getString("md5");
            final String url = jo.getString("url");

            // Not cancelable, so the dialog closes only through one of its buttons.
            final AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setTitle("发现新版")
                    .setMessage("新版本：" + ver + "\n" + info + "\n")
                    .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs off the main thread because hashing, downloading and installing
                            // all block.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    //判断如果文件不存在并获取下载文件
                                    File f = new File(Common.PATH_DOWN, md5 + ".apk");

                                    // A cached file whose hash differs from md5 is deleted so that
                                    // it is downloaded again below.
                                    if(f.exists() && !Md5Utils.fromFileS(f.getPath()).equals(md5)){
                                        f.delete();
                                    }

                                    if(!f.exists()) {
                                        // Downloading to a .tmp file first means the final name
                                        // only ever holds a verified file; a failed or mismatched
                                        // download never becomes f.
                                        File tmp = new File(f.getPath() + ".tmp");
                                        if(HttpUtils.download(url, tmp)) {
                                            if(md5.equals(Md5Utils.fromFileS(tmp.getPath()))) {
                                                //重命名
                                                tmp.renameTo(f);
                                            } else {
                                                tmp.delete();
                                            }
                                        }
                                    }

                                    // Install is attempted only when a verified file is present,
                                    // and any exception it throws is ignored.
                                    if(f.exists()){
                                        //安装
                                        try {
                                            ApkUtils.install(context, f);
                                        } catch (Exception ignored) {}
                                    }
                                }
                            }).start();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface di) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                }
            });
            dialog.show();

        } catch (Exception e) {
            // Reached on malformed JSON, missing keys or a non-200 code, with the exception
            // message appended.
            String msg = "请求失败，" + e.getMessage();
            if(showErr) showDlgErr(msg);
        }
    }

    /**
     * Entry point; silent true suppresses error dialogs, while an available update is shown either
     * way.
     */
    public static void checkUpdate(Activity activity, String appid, boolean silent){
        new UpdateDialog(activity, appid, !silent);
    }
}
