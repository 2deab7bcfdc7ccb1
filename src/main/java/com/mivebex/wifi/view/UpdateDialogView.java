/*
 * Shows an app update prompt, then downloads and installs the new package. showView builds a
 * dialog without a title, shows the update description and the remote file size, and wires two
 * buttons: submit starts downloadNewVersion, and quit calls SetOnQuit and is hidden when the
 * update is mandatory. The download goes through FinalHttp to a fixed file name on external
 * storage and drives a progress bar; on success the dialog closes and install hands the file to
 * the system package installer. The dialog and the download handler are shared fields, so
 * SetOnQuit can cancel a download that is still running.
 */
package com.mivebex.wifi.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivebex.wifi.R;
import com.mivebex.wifi.entity._UpdateInfo;
import com.bribetor.ischool.utils.CommonUtils;
import com.mivebex.wifi.utils.Constants;
import com.mivebex.wifi.utils.ProductConfiguration;
import com.mivebex.wifi.utils.ToastUtils;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class UpdateDialogView {
	private Activity activity;
	private _UpdateInfo updateInfo;
	private Dialog updateDialog;
	private HttpHandler<File> downloadHttpHandler;
	private String downloadFileName = "Gssnp.apk";
	private boolean isMustUpdate;

	public UpdateDialogView(Activity activity, _UpdateInfo updateInfo, boolean isMustUpdate) {
		this.activity = activity;
		this.updateInfo = updateInfo;
		this.isMustUpdate = isMustUpdate;
	}

	public void showView() {
		LayoutInflater inflater = (LayoutInflater) activity
				.getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		View updateView = inflater.inflate(R.layout.update_msg_view, null);
		if (activity == null || activity.isFinishing()) {
			return;
		}
		updateDialog = new Dialog(activity, R.style.dialog);
		updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Touches outside the dialog do not close it, and together with the key listener below the
		// dialog is left through its buttons.
		updateDialog.setCanceledOnTouchOutside(false);
		updateDialog.show();
		updateDialog.setContentView(updateView);

		updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returns true, marking the event handled, only for the down press of Back or
				// Search; all other keys and up events fall through to normal handling.
				return (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event
						.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
						&& event.getAction() == KeyEvent.ACTION_DOWN;
			}
		});

		TextView updateInfoView = (TextView) updateView
				.findViewById(R.id.UpdateContentView);
		updateInfoView.setText(updateInfo.Description);

		final ProgressBar downloadProgress = (ProgressBar) updateView
				.findViewById(R.id.DownloadProgress);

		Button okBtn = (Button) updateView.findViewById(R.id.SubmitBtn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is relabelled and made unclickable so a second tap cannot start
				// another download; onFailure makes it clickable again.
				Button curBtn = (Button) v;
				curBtn.setText("正在下载");
				curBtn.setBackgroundDrawable(activity.getResources()
						.getDrawable(R.drawable.green_btn));
				curBtn.setClickable(false);
				downloadNewVersion(downloadProgress, updateInfo.Url);
				downloadProgress.setVisibility(View.VISIBLE);
			}
		});

		Button quitBtn = (Button) updateView.findViewById(R.id.QuitBtn);
		if(isMustUpdate) {
			quitBtn.setVisibility(View.GONE);
		}
		quitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetOnQuit();
			}
		});

		showNetworkFileSize(updateView);
	}

	private void showNetworkFileSize(View parentView) {
		TextView fileSizeView = (TextView) parentView
				.findViewById(R.id.FileSizeView);
		if (fileSizeView != null) {
			CommonUtils.showNetworkFileSize(updateInfo.Url, fileSizeView);
		}
	}

	/**
	 * Empty hook called after a successful download, once install has been started; a subclass may
	 * override it.
	 */
	protected void SetOnDownloadFinished() {

	}

	protected void SetOnQuit() {
		// The dialog is closed first, then any download still running is cancelled; an error while
		// cancelling is only printed.
		updateDialog.dismiss();
		try {
			if (downloadHttpHandler != null && !downloadHttpHandler.isCancelled()) {
				downloadHttpHandler.cancel(true);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	private void downloadNewVersion(final ProgressBar progressBar,
			String downloadUrl) {
		// Only mounted external storage is accepted; otherwise a toast is shown, the dialog closes
		// and no download starts.
		String savepath = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			savepath = Environment.getExternalStorageDirectory() + "/";
		} else {
			new ToastUtils(activity).show("升级失败，无法读取SD卡,请插入SD卡后再试！",
					Toast.LENGTH_LONG);
			updateDialog.dismiss();
			return;
		}

		final String finalSavePath = savepath;

		// An existing file with the same name is deleted first, so the download writes a fresh
		// copy.
		File sameNameFile = new File(finalSavePath + downloadFileName);
		if (sameNameFile != null && sameNameFile.exists()) {
			Log.w("AppList_Adapter", "下载开始前删除同名文件");
			CommonUtils.deleteFile(finalSavePath + downloadFileName);
		}
		FinalHttp finalHttp = new FinalHttp();

		AjaxCallBack<File> ajaxCallBack = new AjaxCallBack<File>() {

			@Override
			public void onLoading(long count, long current) {
				// The first and final callbacks are skipped. Example: count 2,000,000 and current
				// 500,000 give a fraction of 0.25 and progress 25.
				if (current == 0 || current == count) {
					return;
				}
				float fraction = (float) current / (float) count;
				progressBar.setProgress((int) (100 * fraction));
			}

			@Override
			public void onFailure(Throwable throwable, int errorNo,
					String strMsg) {
				new ToastUtils(activity).show("客户端下载失败，请检查网络是否正常",
						Toast.LENGTH_LONG);
				// The submit button is looked up through the dialog and made clickable again so
				// the user can retry; its background stays the one set when the download began.
				Button okBtn = (Button) updateDialog.findViewById(R.id.SubmitBtn); // 可重新下载
				okBtn.setText("立即更新");
				okBtn.setClickable(true);
			}

			@Override
			public void onSuccess(File file) {
				// 升级成功之后删除标识文件
				if (CommonUtils.checkFileExist(Constants.UPFlag) == 1) {
					CommonUtils.deleteFile(ProductConfiguration.getRootPath()
							+ Constants.UPFlag);
				}
				updateDialog.dismiss();
				install(finalSavePath, downloadFileName);
				SetOnDownloadFinished();
			}
		};
		// The handler is kept so SetOnQuit can cancel the transfer.
		downloadHttpHandler = finalHttp.download(downloadUrl, finalSavePath
				+ downloadFileName, false, ajaxCallBack);
	}

	private void install(String savepath, String appName) {
		File file = new File(savepath + appName);
		// 创建Intent并传入查看动作
		Intent intent = new Intent(Intent.ACTION_VIEW);

		// 设置intent的数据类型为APK格式
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// From Android N a plain file URI cannot be shared with another app, so a content URI
			// from the FileProvider registered under the package name plus ".fileProvider" is
			// used, and the installer is granted read permission.
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri fileUri = FileProvider.getUriForFile(activity,
					activity.getApplicationContext().getPackageName()
							+ ".fileProvider", file);

			intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
		} else {
			// On older versions the raw file URI is passed and the installer starts in a new task.
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		activity.startActivity(intent);
	}
}
