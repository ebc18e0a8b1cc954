/*
 * Shows one app's label and description in a dialog. The Download button saves that app's URL into
 * the shared download folder on a background task and reports the outcome in a toast.
 */
package com.ralnorio.mrplist.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.edroid.common.utils.HttpUtils;
import com.edroid.common.utils.WorkThread;
import com.ralnorio.app.R;
import com.ralnorio.mrplist.moduls.Common;
import com.ralnorio.mrplist.moduls.Store;

import java.io.File;

public class DownMrpDialog extends DialogFragment {
	private Store.AppItem item;

	/**
	 * Creates the dialog for one item and shows it under the tag "down". onCreateDialog reads this
	 * item, so it must be set before show.
	 */
	public static void down(FragmentManager fm, Store.AppItem item) {
		DownMrpDialog dialog = new DownMrpDialog();
		dialog.item = item;
		dialog.show(fm, "down");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The application context is kept because the toast fires after the download finishes,
		// which may be after this dialog and its activity are gone.
		final Context context = getActivity().getApplicationContext();
		return new AlertDialog.Builder(getActivity())
				.setTitle(item.label)
				.setMessage(item.desc)
				.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final File f = new File(Common.PATH_DOWN, new File(item.url).getName());
						WorkThread.getDefault().postTask(new WorkThread.ITask<Boolean>() {
							@Override
							public Boolean onDo(Object... params) {
								// The true or false result goes to onResult, which shows either
								// the saved path or the failure text.
								return HttpUtils.download(item.url, f);
							}

							@Override
							public void onResult(Boolean ok) {
								Toast.makeText(context, ok ? "已下载到 " + f.getPath() : "下载失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create();
	}
}
