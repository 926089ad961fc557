/*
 * Shows and edits the logged-in user's account profile, laid out by "L1.lay" as an 11-group
 * expandable list. Row widgets are looked up whenever the adapter draws a group and stored in
 * fields, which the click listener, the handler and the dialogs read later. initData hides the
 * list and starts a background photo load with refreshVisibility true; mhandler shows the list
 * when that first load reports back, and later loads only swap the image. Camera, gallery and crop
 * results come back through onActivityResult, which either chains a crop or reloads the photo from
 * cutPath. Leaving through the left button or the back key saves user info first and then returns
 * to mode "M".
 */
package com.belbetra.cm.ui.ucenter.mode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldBitmapsHelper;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldPhotoHelper;
import com.belbetra.cm.util.control.CldEditDialog;
import com.belbetra.cm.util.control.CldMenuDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.more.CldBitmapUtil;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.account.bean.CldLicenceInfo;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPWidgetEvent;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CldModeL1 extends BaseHFModeFragment {
	private final String TAG = "L1";
	/**
	 * Widget ids. HMIOnCtrlClickListener switches on sender.getId(), so any row widget meant to be
	 * clickable must be given one of these ids in getGroupData.
	 */
	private final int LST_ID_LIST = 100;
	private final int LAY_ID_LAY_LIST = 101;
	private final int LAY_ID_LAY_TITLEBAR = 102;
	private final int BTN_ID_LEFT = 103;
	private final int BTN_ID_LOGIN_OUT = 104;
	private final int BTN_ID_N = 105;
	private final int BTN_ID_V = 106;
	private final int BTN_ID_PHOTO = 107;
	public final int MSG_ID_SAVE_PIC_SUCCESS = 108;
	public final int MSG_ID_SAVE_PIC_FAILED = 109;
	public final int LBL_ID_MOBILE_BIND = 110;
	/**
	 * Request codes passed to CldPhotoHelper and matched in onActivityResult; a take or gallery
	 * result may chain into a crop that returns as REQUEST_PHOTO_CUT.
	 */
	public final int REQUEST_PHOTO_TAKE = 108;
	public final int REQUEST_PHOTO_GALLERY = 109;
	public final int REQUEST_PHOTO_CUT = 110;
	
	/**
	 * Labels shown in group 6 for licence status 0 to 3; startUserState keeps the last label
	 * chosen and starts as the not-certified one.
	 */
	public final String START_USER_NOTCERTIFY = "去认证";
	public final String START_USER_CERTIFYSUCCESS = "已认证";
	public final String START_USER_CERTIFYFAILURE = "认证失败";
	public final String START_USER_CERTIFING = "审核中";
	
	public String startUserState = START_USER_NOTCERTIFY;// 星级会员状态
	
	
	private HFLabelWidget lblUserName;
	private HFLabelWidget lblUserAlias;
	private HFLabelWidget lblMobileBind;
	private HFButtonWidget btnN;
	private HFButtonWidget btnV;
	private HFButtonWidget btnExit;
	private HFImageWidget imgPhoto;
	private HFExpandableListWidget lstUserCenter;
	private HMIOnCtrlClickListener listener;
	private HFLabelWidget lblStarUser;
	private HFImageWidget imgUpdate;
	/**
	 * Entries of both photo menus: position 0 takes a photo, position 1 reads from the local
	 * album.
	 */
	private String[] phtoMenu = new String[] { "拍照上传", "从本地相册读取" };

	/**
	 * Built in initData from the app param path, "/cache/user/" and the kuid; it holds photo.jpg,
	 * the camera output used for one device model.
	 */
	private String NN_path = null;

	/**
	 * User photo file from getUserPhotoPath(0): camera target, crop target and the file
	 * loadUserPhoto decodes.
	 */
	public String cutPath = null;
	/**
	 * Used as both width and height when decoding and cropping, with a 1:1 aspect.
	 */
	private int PHOTOSIZE = 150;
	/**
	 * Set on the loader thread and read on the UI thread by mhandler and by group 0; null means
	 * fall back to defBitmap.
	 */
	private Bitmap oldBitmap;
	private Bitmap defBitmap;
	public final int MSG_ID_LOAD_PIC_FAILED = 200;
	public final int MSG_ID_LOAD_PIC_SUCCESS = 201;

	@Override
	protected String getModeName() {
		return "L1.lay";
	}

	/**
	 * Order matters: initControls creates lstUserCenter, which initData hides and loadUserPhoto's
	 * handler later shows.
	 */
	@Override
	protected boolean onInit() {
		initLayers();
		initControls();
		initData();
		return super.onInit();
	}

	@Override
	protected boolean onReEnter() {
		// Redraws every group on return from sub-modes so the phone, email and alias rows show
		// current account data.
		if (lstUserCenter != null && CldKAccountAPI.getInstance().isLogined()) {
			lstUserCenter.notifyDataChanged();
		}
		return super.onReEnter();
	}

	@Override
	protected boolean initLayers() {
		bindLayer(LAY_ID_LAY_LIST, "layList", true);
		bindLayer(LAY_ID_LAY_TITLEBAR, "layTitlebar", true);
		return true;
	}

	@Override
	protected boolean initControls() {
		UserCenterAdapter adapter = new UserCenterAdapter();

		listener = new HMIOnCtrlClickListener();

		setOnMessageListener(new HMIOnMessageListener());

		bindControl(LST_ID_LIST, "ListPersonal");
		lstUserCenter = (HFExpandableListWidget) findWidgetById(LST_ID_LIST);
		// Index 0 stays 0 by default, so list position i maps to group i for all 11 positions
		// returned by getGroupCount.
		int[] groupIndex = new int[11];
		groupIndex[1] = 1;
		groupIndex[2] = 2;
		groupIndex[3] = 3;
		groupIndex[4] = 4;
		groupIndex[5] = 5;
		groupIndex[6] = 6;
		groupIndex[7] = 7;
		groupIndex[8] = 8;
		groupIndex[9] = 9;
		groupIndex[10] = 10;
		lstUserCenter.setGroupIndexsMapping(groupIndex);
		lstUserCenter.setAdapter(adapter);
		// Taps on a whole row go to UserCenterGroupClickListener; taps on widgets inside a row go
		// to listener.
		lstUserCenter.setOnGroupClickListener(new UserCenterGroupClickListener());
		bindControl(BTN_ID_LEFT, "btnLeft", listener, true, true);
		return true;
	}

	public void initData() {
		// Account data is initialised first because the photo path, kuid and row contents read
		// from it.
		CldKAccountUtil.getInstance().initData();
		cutPath = CldKAccountUtil.getInstance().getUserPhotoPath(0);
		defBitmap = CldModeUtils.getIconBitmap(44600);
		NN_path = CldNaviCtx.getAppParamFilePath()+"/cache/user/" + CldKAccountAPI.getInstance().getKuid();

		// Hidden until the first photo load posts a message with a non-null obj, so the list never
		// appears without a photo or the default image.
		lstUserCenter.setVisible(false);
		loadUserPhoto(true);
		refreshLicenceInfo();
	}

	private void refreshLicenceInfo() {
		// Asynchronous; on errCode 0 the list is redrawn so group 6 reads the fresh licence info,
		// and any other code leaves the screen as it is.
		CldKAccountAPI.getInstance().requestUserInfo(new CldKAccountAPI.ICldGetUserInfoListener() {

			@Override
			public void onGetUserInfoResult(int errCode) {
				if (errCode == 0 && lstUserCenter != null) {
					lstUserCenter.notifyDataChanged();
				}
			}
		});
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so
	 * messages sent by the loader thread run widget updates there.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Failure shows the circular default bitmap; imgPhoto is null until group 0 has been
			// drawn, in which case group 0 sets the image itself when it draws.
			case MSG_ID_LOAD_PIC_FAILED:
				if (imgPhoto != null && defBitmap != null) {
					((ImageView) imgPhoto.getObject()).setImageBitmap(CldBitmapUtil.getCircleBitmap(defBitmap));
				}
				if (msg.obj != null) {
					// The list, hidden in initData, is shown once the initial load reports back;
					// group 0 sets the photo itself when it is drawn.
					lstUserCenter.setVisible(true);
				}
				break;
			// Success shows oldBitmap, which the loader thread set just before sending the
			// message.
			case MSG_ID_LOAD_PIC_SUCCESS:
				if (imgPhoto != null && oldBitmap != null) {
					((ImageView) imgPhoto.getObject()).setImageBitmap(CldBitmapUtil.getCircleBitmap(oldBitmap));
				}
				if (msg.obj != null) {
					lstUserCenter.setVisible(true);
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Clears oldBitmap first so a redraw during loading shows defBitmap, then decodes cutPath to
	 * 150x150 on a new thread. Success is posted only when the file exists and cutImg returns a
	 * bitmap. A missing file, a null result or an exception each post MSG_ID_LOAD_PIC_FAILED.
	 * refreshVisibility puts 1 in msg.obj, so initData's call (true) makes the list visible
	 * whatever the outcome, while later calls (false) leave visibility alone.
	 */
	private void loadUserPhoto(final boolean refreshVisibility) {
		oldBitmap = null;
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				// An empty path or a missing file counts as a failed load.
				if (!TextUtils.isEmpty(cutPath) && new File(cutPath).exists()) {

					try {
						Bitmap bitmap = CldBitmapsHelper.cutImg(cutPath, PHOTOSIZE, PHOTOSIZE);
						if (bitmap != null) {
							oldBitmap = bitmap;
							msg.what = MSG_ID_LOAD_PIC_SUCCESS;
							if (refreshVisibility) {
								msg.obj = 1;
							}
							mhandler.sendMessage(msg);
							CldLog.d(TAG, "加载头像成功");
						} else {
							oldBitmap = null;
							msg.what = MSG_ID_LOAD_PIC_FAILED;
							if (refreshVisibility) {
								msg.obj = 1;
							}
							mhandler.sendMessage(msg);
							CldLog.d(TAG, "加载头像失败");

						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = MSG_ID_LOAD_PIC_FAILED;
						if (refreshVisibility) {
							msg.obj = 1;
						}
						mhandler.sendMessage(msg);
					}
				} else { // 文件不存在
					oldBitmap = null;
					msg.what = MSG_ID_LOAD_PIC_FAILED;
					if (refreshVisibility) {
						msg.obj = 1;
					}
					mhandler.sendMessage(msg);

				}
			}

		}.start();
	}

	/**
	 * Dispatches on the ids that getGroupData assigns to widgets found in the list rows.
	 */
	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
			case BTN_ID_LEFT:
				// Saves pending user info before leaving.
				CldKAccountUtil.getInstance().updateUserInfor();
				HFModesManager.returnToMode("M");
				break;
			case BTN_ID_LOGIN_OUT:
				CldKAccountUtil.getInstance().updateUserInfor();
				// Logout runs only on onSure; cancelling leaves the user logged in.
				CldPromptDialog.createPromptDialog(getContext(), "", "确定要退出登录?", "确定", "取消", new CldPromptDialog.PromptDialogListener() {

					@Override
					public void onSure() {
						CldKAccountUtil.getInstance().loginOut();
						Toast.makeText(CldModeL1.this.getContext(), R.string.kaccount_login_out, Toast.LENGTH_SHORT).show();
						HFModesManager.returnToMode("M");
					}

					@Override
					public void onCancel() {
					}
				});
				break;
			case BTN_ID_PHOTO:
				// Same menu and actions as a tap on group 0.
				CldMenuDialog.createMenuDialog(getContext(), "设置头像", null, phtoMenu, new CldMenuDialog.CldListItemClickListener() {

					@Override
					public void onDialogItemClick(int position) {
						switch (position) {
						case 0: // 拍照
							// Taking a photo needs cutPath. On one device model the camera writes
							// NN_path/photo.jpg instead, and onActivityResult crops that file for
							// the same model.
							if (!TextUtils.isEmpty(cutPath)) {
								if ("ZTE N5S".equals(android.os.Build.MODEL)) {
									CldPhotoHelper.takePhoto(getActivity(),
											Uri.fromFile(new File(NN_path, "photo.jpg")), REQUEST_PHOTO_TAKE);
								} else {
									CldPhotoHelper.takePhoto(getActivity(), Uri.fromFile(new File(cutPath)), REQUEST_PHOTO_TAKE);
								}
							} else {
								CldLog.d(TAG, "未获取到保存图片的路径");
							}
							break;
						case 1: // 从本地相册
							// On one model a plain pick is made and onActivityResult crops it
							// afterwards; elsewhere pick-and-crop writes a 1:1, 150x150 image to
							// the user photo path, so the result only needs a reload.
							if ("PRO 5".equals(CldModeUtils.getMobileModel())) {
								CldPhotoHelper.startPhotoPick(getActivity(), REQUEST_PHOTO_GALLERY);
							} else {
								Uri uri = Uri.fromFile(new File(CldKAccountUtil.getInstance().getUserPhotoPath(0)));
								CldPhotoHelper.pickAndCropPhoto(getActivity(), uri, 1, 1, PHOTOSIZE, PHOTOSIZE,
										REQUEST_PHOTO_GALLERY);
							}

							break;

						default:
							break;
						}

					}

					@Override
					public void onBack() {
					}
				}, true, true);
				break;
			case BTN_ID_V:
				// Acts only when the current sex is 1: stores 2 and moves the selection. Pressing
				// it when sex is already 2 does nothing, so the two buttons behave as a radio
				// pair.
				if (btnN != null && btnV != null) {
					int sex1 = CldKAccountUtil.getInstance().getSex();

					switch (sex1) {
					case 1:
						CldKAccountUtil.getInstance().setSex(2);
						btnN.setSelected(false);
						btnV.setSelected(true);
						break;

					default:
						break;
					}
				}

				break;
			case BTN_ID_N:
				// Mirror of BTN_ID_V: switches from 2 to 1 only.
				if (btnN != null && btnV != null) {
					int sex2 = CldKAccountUtil.getInstance().getSex();

					switch (sex2) {
					case 2:
						CldKAccountUtil.getInstance().setSex(1);
						btnN.setSelected(true);
						btnV.setSelected(false);

						break;

					default:
						break;
					}
				}
				break;
			case LBL_ID_MOBILE_BIND:
				// Login type 2 opens CldModeL52 and any other type opens CldModeL51, the same
				// choice group 6 makes outside project type 2.
				int loginType = CldKAccountAPI.getInstance().getLoginType();
				if (loginType == 2) {
					HFModesManager.createMode(CldModeL52.class);

				} else {
					HFModesManager.createMode(CldModeL51.class);
				}
				break;

			default:
				break;
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		CldLog.d(TAG, "11111111111");
		// Any result other than RESULT_OK is dropped, and super is then not called either.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PHOTO_TAKE:// 拍照裁剪
				int level = android.os.Build.VERSION.SDK_INT;
				String model = android.os.Build.MODEL;
				// Three camera paths. One model crops its NN_path copy into REQUEST_PHOTO_CUT. Two
				// others reload cutPath directly without a crop; for one of them this applies only
				// when SDK_INT is above 20. All remaining models crop cutPath.
				if ("ZTE N5S".equals(model)) {
					File temp = new File(NN_path + "/photo.jpg");
					if (!TextUtils.isEmpty(NN_path))
						CldPhotoHelper.cropImageUri(getActivity(), Uri.fromFile(temp), 1, 1, PHOTOSIZE, PHOTOSIZE,
								REQUEST_PHOTO_CUT);
				} else if ("MI 2".equals(model) || ("Moto X Pro".equals(model) && level > 20)) {
					loadUserPhoto(false);
				} else {
					CldPhotoHelper.cropImageUri(getActivity(), Uri.fromFile(new File(cutPath)), 1, 1, PHOTOSIZE,
							PHOTOSIZE, REQUEST_PHOTO_CUT);
				}
				break;
			case REQUEST_PHOTO_GALLERY:
				CldLog.d(TAG, "相册选取返回");
				// On the model that did a plain pick, the picked URI is cropped into cutPath;
				// otherwise pick-and-crop has already written the image, so it is reloaded and its
				// path stored.
				if ("PRO 5".equals(CldModeUtils.getMobileModel())) {
					Uri uri = data.getData();
					CldPhotoHelper.startCrop(getActivity(), uri, Uri.fromFile(new File(cutPath)), REQUEST_PHOTO_CUT);
				} else {
					// When offline, an error marker is saved as the photo URL before the local
					// file is reloaded.
					if (!CldPhoneNet.isNetConnected()) {
						CldKAccountUtil.saveUserPhotoUrl("ERROR : NO NET !");
					}
					loadUserPhoto(false);
					CldKAccountUtil.getInstance().setUserPhtoPath(cutPath);
				}
				break;
			case REQUEST_PHOTO_CUT:
				CldLog.d(TAG, "裁剪返回 ");
				// The crop output is at cutPath; it is reloaded without changing list visibility
				// and its path is stored for the account.
				if (!CldPhoneNet.isNetConnected()) {
					CldKAccountUtil.saveUserPhotoUrl("ERROR : NO NET !");
				}
				loadUserPhoto(false);
				CldKAccountUtil.getInstance().setUserPhtoPath(cutPath);
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		// back key: save user info and return to the main mode
		if (event.eventType == 1) {
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			// Consumes the event by returning true so super does not also handle it; every other
			// event falls through to super.
			if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK && event.eventSubtype == 2) {
				CldKAccountUtil.getInstance().updateUserInfor();
				HFModesManager.returnToMode("M");
				return true;
			}
		}
		return super.onMessageProc(event);
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			// Save results dismiss the progress dialog if one is showing. On failure, codes 10001
			// to 10005 and 10100 show the network-abnormal toast, other codes show the generic
			// failure toast, and a null obj shows no toast.
			switch (msg.what) {
			case CldModeUtils.CLDMessageId.MSG_ID_L1_SAVEUSERINFO_SUCCESS:
				if (CldProgress.isShowProgress()) {
					CldProgress.cancelProgress();
				}
				Toast.makeText(getContext(), R.string.kaccount_save_userinfor_success, Toast.LENGTH_SHORT).show();
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_L1_SAVEUSERINFO_FAILED:
				if (CldProgress.isShowProgress()) {
					CldProgress.cancelProgress();
				}
				if (msg.obj != null) {
					int type = (Integer) msg.obj;
					switch (type) {
					case 10001:
					case 10002:
					case 10003:
					case 10004:
					case 10005:
					case 10100:
						Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(getContext(), R.string.kaccount_save_userinfor_failed, Toast.LENGTH_SHORT).show();
						break;
					}
				}

				break;
			case CldModeUtils.CLDMessageId.MSG_ID_L1_DL_USERPHOTO_SUCCESS:
				// A downloaded photo is reloaded from cutPath without touching list visibility.
				loadUserPhoto(false);
				break;
			}
		}

	}

	/**
	 * Groups have no children. Each draw re-reads account data and overwrites the widget fields,
	 * so they hold whichever row was drawn last; positions 5 and 9 fill nothing here.
	 */
	private class UserCenterAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View convertView) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return 11;
		}

		@Override
		public View getGroupData(int postion, View view) {
			HFLayerWidget layer = (HFLayerWidget) view;
			switch (postion) {
			case 0:
				imgPhoto = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgHeadPortrait");
				if (imgPhoto != null) {
					// Giving the image BTN_ID_PHOTO lets a tap on the picture itself open the
					// photo menu through listener.
					imgPhoto.setId(BTN_ID_PHOTO);
					imgPhoto.setOnClickListener(listener);
					Bitmap photo = oldBitmap != null ? oldBitmap : defBitmap;
					if (photo != null) {
						((ImageView) imgPhoto.getObject()).setImageBitmap(CldBitmapUtil.getCircleBitmap(photo));
					}
				}

				break;
			case 1:
				lblUserAlias = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblSet");
				if (lblUserAlias != null) {
					lblUserAlias.setText(CldKAccountUtil.getInstance().getUseralias());
				}
				break;
			case 2:
				lblUserName = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblName");
				if (lblUserName != null) {
					lblUserName.setText(CldKAccountUtil.getInstance().getUserName());
				}
				break;
			case 3:
				int sex = CldKAccountUtil.getInstance().getSex(); // 0 未设置
																	// 1
																	// 男 2
																	// 女
				if (sex == 0) {
					sex = 1;
					CldKAccountUtil.getInstance().setSex(sex);
				}

				btnN = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnGenderN");
				if (btnN != null) {
					btnN.setId(BTN_ID_N);
					btnN.setOnClickListener(listener);
					if (sex == 1) {
						btnN.setSelected(true);
					}
				}
				btnV = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnGender_V");
				if (btnV != null) {
					btnV.setId(BTN_ID_V);
					btnV.setOnClickListener(listener);
					if (sex == 2) {
						btnV.setSelected(true);
					}
				}
				break;
			case 4:
				HFLabelWidget lbldist = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblNotSet");
				String distName = CldKAccountUtil.getInstance().getDistName();
				// An empty district name leaves the layout's default text in place.
				if (!TextUtils.isEmpty(distName) && lbldist != null) {
					lbldist.setText(distName);
				}
				break;
			case 6:
				if (CldNvBaseEnv.getProjectType() == 2) {
					lblStarUser = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblStaruser2");
					imgUpdate = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgUpdate");
					// The update mark is hidden once the row has been clicked (which sets
					// redItemIsclick) or when isattest returns false.
					if (CldSetting.getBoolean("redItemIsclick", false)
							|| !CldMoreUtil.isattest()) {
						imgUpdate.setVisible(false);
					} else {
						imgUpdate.setVisible(true);
					}
					if (lblStarUser != null) {
						CldLicenceInfo userInfoDetail = CldKAccountAPI.getInstance().getUserInfoDetail().getLicenceInfo();
						if (userInfoDetail != null) {
							// Status 0 to 3 picks a label; any other value keeps the previous
							// startUserState, which is still written to the label.
							int status = userInfoDetail.status;
							if (status == 0) {// 未认证
								startUserState = START_USER_NOTCERTIFY;
							} else if (status == 1) {
								startUserState = START_USER_CERTIFING;// 审核中
							} else if (status == 2) {
								startUserState = START_USER_CERTIFYSUCCESS;// 已认证
							} else if (status == 3) {
								startUserState = START_USER_CERTIFYFAILURE;// 失败
							}
							lblStarUser.setText(startUserState);
						}

					}
					break;
				} else {
					HFLabelWidget lblPwd = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblModify");
					if (lblPwd != null) {
						int loginType1 = CldKAccountAPI.getInstance().getLoginType();
						// Outside project type 2 this row's label depends on login type: 2 gets
						// one label, any other type the other.
						if (loginType1 == 2) {
							lblPwd.setText("设置");
						} else {
							lblPwd.setText("修改");
						}

					}
				}
				break;
			case 7:
				HFLabelWidget lblMobile = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblNumber");
				lblMobileBind = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblBinding1");
				if (lblMobile != null && lblMobileBind != null) {
					String bindMobile = CldKAccountAPI.getInstance().getBindMobile();
					lblMobileBind.setId(LBL_ID_MOBILE_BIND);
					if (TextUtils.isEmpty(bindMobile)) {
						lblMobile.setVisible(false);
						lblMobileBind.setText("绑定");
					} else {
						// Relies on an 11-character number and keeps the first 3 and last 4
						// characters, for example 12345678901 becomes 123****8901.
						String temp = bindMobile.substring(0, 3)+"****"+bindMobile.substring(7, 11);
						lblMobile.setText(temp);
						lblMobile.setVisible(true);
						lblMobileBind.setText("修改");
					}
				}
				break;
			case 8:
				HFLabelWidget lblEmail1 = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblEmail1");
				HFLabelWidget lblBinding2 = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblBinding2");
				if (lblEmail1 != null && lblBinding2 != null) {
					String bindEmail = CldKAccountAPI.getInstance().getBindEmail();
					// An empty email clears the text and offers binding; otherwise the address is
					// shown and the action becomes modify.
					if (TextUtils.isEmpty(bindEmail)) {
						lblEmail1.setText("");
						lblBinding2.setText("绑定");
					} else {
						lblEmail1.setText(bindEmail);
						lblBinding2.setText("修改");
					}
				}
				break;
			case 10:
				btnExit = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnExit");
				if (btnExit != null) {
					// The exit button gets BTN_ID_LOGIN_OUT so listener shows the logout prompt.
					btnExit.setId(BTN_ID_LOGIN_OUT);
					btnExit.setOnClickListener(listener);
				}
				break;
			}
			return view;
		}

	}

	private class UserCenterGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget sender, HFLayerWidget layer, int groupIndex) {
			// Groups 2, 3, 5, 9 and 10 have no row-level action here; gender and logout are
			// handled by the buttons inside their rows.
			switch (groupIndex) {
			case 0:
				CldMenuDialog.createMenuDialog(getContext(), "设置头像", null, phtoMenu, new CldMenuDialog.CldListItemClickListener() {

					@Override
					public void onDialogItemClick(int position) {
						switch (position) {
						case 0: // 拍照
							if (!TextUtils.isEmpty(cutPath)) {
								if ("ZTE N5S".equals(android.os.Build.MODEL)) {
									CldPhotoHelper.takePhoto(getActivity(),
											Uri.fromFile(new File(NN_path, "photo.jpg")), REQUEST_PHOTO_TAKE);
								} else {
									CldPhotoHelper.takePhoto(getActivity(), Uri.fromFile(new File(cutPath)), REQUEST_PHOTO_TAKE);
								}
							} else {
								CldLog.d(TAG, "未获取到保存图片的路径");
							}
							break;
						case 1: // 从本地相册
							if ("PRO 5".equals(CldModeUtils.getMobileModel())) {
								CldPhotoHelper.startPhotoPick(getActivity(), REQUEST_PHOTO_GALLERY);

							} else {
								Uri uri = Uri.fromFile(new File(CldKAccountUtil.getInstance().getUserPhotoPath(0)));
								CldPhotoHelper.pickAndCropPhoto(getActivity(), uri, 1, 1, PHOTOSIZE, PHOTOSIZE,
										REQUEST_PHOTO_GALLERY);
							}

							break;

						default:
							break;
						}

					}

					@Override
					public void onBack() {

					}
				}, true, true);
				break;
			case 1:
				// Empty input is ignored silently. When offline a network toast is shown. One
				// character fails the length check. The pattern accepts only ASCII letters,
				// digits, underscore and CJK ideographs U+4E00 to U+9FA5, so "ab" is saved, while
				// "a" and "a b" are rejected. The alias is saved only if group 1 has been drawn,
				// because lblUserAlias must be non-null.
				CldEditDialog.createEditDialog(getContext(), "编辑昵称", "保存", "取消", "", "请输入昵称", new CldEditDialog.EditDialogListener() {

					@Override
					public void onSure(String content, int requestCode) {
						CldInputMethodHelper.hideSoftInput(getActivity());
						if (!TextUtils.isEmpty(content)) {
							if (!CldPhoneNet.isNetConnected()) {
								Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
							} else {
								if (content.length() <= 1) {
									Toast.makeText(getContext(), R.string.kaccount_useralis_lenth, Toast.LENGTH_SHORT).show();
								} else {
									String regx = "^[a-zA-Z0-9_\u4e00-\u9fa5]+$";
									Pattern pattern = Pattern.compile(regx);
									Matcher matcher = pattern.matcher(content);
									if (!matcher.matches()) {
										Toast.makeText(getContext(), R.string.kaccount_useralis_specchar, Toast.LENGTH_SHORT).show();
									} else {
										if (lblUserAlias != null) {
											CldKAccountUtil.getInstance().setUseralias(content);
											lblUserAlias.setText(content);
											Toast.makeText(getContext(), R.string.kaccount_save_success, Toast.LENGTH_SHORT)
													.show();
										}
									}
								}
							}
						}
					}

					@Override
					public void onCancel() {
						// Hides the keyboard only if it is showing.
						if (CldInputMethodHelper.isSoftInputShow(getActivity())) {
							CldInputMethodHelper.hideSoftInput(getActivity());
						}
					}

				});
				break;

			case 4:
				HFModesManager.createMode(CldModeL13.class);
				break;
			case 6:
				if (CldNvBaseEnv.getProjectType() == 2) {
					// Setting the flag makes the next draw of group 6 hide the update mark before
					// the star-auth mode opens.
					CldSetting.put("redItemIsclick", true);
					CldKAccountUtil.getInstance().turnStarAuthMode(false);
					break;
				}

				int loginType = CldKAccountAPI.getInstance().getLoginType();
				if (loginType == 2) {
					HFModesManager.createMode(CldModeL52.class);

				} else {
					HFModesManager.createMode(CldModeL51.class);
				}
				break;
			case 7:
				String bindMobile = CldKAccountAPI.getInstance().getBindMobile();
				// A bound phone opens the revise flow from the user center; otherwise binding
				// starts.
				if (!TextUtils.isEmpty(bindMobile)) {
					CldKAccountUtil.getInstance().turnReviseMobileMode(CldKAccountUtil.CldFromMode.fromUserCenter, null);
				} else {
					CldKAccountUtil.getInstance().turnBindMobileMode(null);
				}
				break;
			case 8:
				String bindEmail = CldKAccountAPI.getInstance().getBindEmail();
				// Same choice as group 7, based on the bound email.
				if (!TextUtils.isEmpty(bindEmail)) {
					CldKAccountUtil.getInstance().turnReviseMailMode(CldKAccountUtil.CldFromMode.fromUserCenter, null);
				} else {
					CldKAccountUtil.getInstance().turnBindMailMode(null);
				}
				break;

			}
		}

	}
}
