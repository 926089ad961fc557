/*
 * Collects two document photos, a driving licence in the left slot and a vehicle licence in the
 * right, and uploads them together for account certification. A picture button either previews the
 * chosen photos or offers a menu to take a photo or pick one from the gallery. onActivityResult
 * shows a rounded thumbnail on that button, reveals its delete button and records the path in
 * bitmapPaths under a per-slot key. bitmapPaths is the shared state: delete removes an entry,
 * return asks for confirmation while it is non-empty, and submit requires both entries before
 * submitPhotos compresses, reads and uploads them on a background thread.
 */
package com.belbetra.cm.ui.ucenter.mode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.scan.util.ImageUtils;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldPhotoHelper;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldMenuDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.feedback.CldFeedbackImageUtils;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.tools.model.ICldResultListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CldModeY11 extends BaseHFModeFragment {
	/**
	 * Request codes for activity results: 1 and 2 come from the camera, 3 and 4 from the gallery,
	 * with the odd ones for the left slot; onActivityResult dispatches on them, so they must stay
	 * distinct.
	 */
	private final int JSZ_REQUEST_PHOTO_TAKE = 1;
	private final int XSZ_REQUEST_PHOTO_TAKE = 2;
	private final int JSZ_REQUEST_PHOTO_GALLERY = 3;
	private final int XSZ_REQUEST_PHOTO_GALLERY = 4;
	/**
	 * Widget ids matched against widget.getId() in HFUserStartClickListener.onClick.
	 */
	private final int BTN_ID_RETURN = 5;// 返回
	private final int BTN_ID_DIV_LEFT = 6;// 驾驶证
	private final int BTN_ID_DIV_RIGHT = 7;// 行驶证
	private final int BTN_ID_SUBMIT = 8;// 提交
	private final int BTN_ID_DELETELEFT = 9;// 删除驾驶证
	private final int BTN_ID_DELETERIGHT = 10;// 删除行驶证

	private Button buttonLeft;
	private Button buttonRight;
	/**
	 * Rebuilt on each preview tap, with the left path first when present, so preview indexes line
	 * up with the slots.
	 */
	private List<String> paths;
	private HFButtonWidget buttonDeleteLeft, buttonDeleteRight;
	/**
	 * Menu positions 0 and 1 map to camera and gallery in onDialogItemClick.
	 */
	private final String[] items = new String[] { "拍照上传", "从本地相册读取" };
	/**
	 * File the last camera request writes to; both camera result codes read it back, so a newer
	 * request replaces the older path.
	 */
	private String picPath = null;
	/**
	 * A slot's key is present only while that slot holds a picture; delete, preview, return and
	 * submit all test it.
	 */
	protected Map<String, String> bitmapPaths = new HashMap<String, String>();
	String btn_left_photo_take = "jsz_take";
	String btn_right_photo_take = "xsz_take";
	public String cutPath = null;
	/**
	 * Both arrays are filled on the upload thread just before the upload call.
	 */
	byte[] driveLicenceData = null;
	byte[] vehicleLicenceData = null;
	private HFUserStartClickListener listener = new HFUserStartClickListener();
	private String photopath = "";
	private String keyPass="";

	@Override
	protected String getModeName() {
		return "Y11";

	}

	@Override
	protected boolean onInit() {
		// initControls assigns the button fields that onActivityResult and the click listener
		// later use.
		initDatas();
		initControls();
		initLayers();
		refreshDatas();
		return super.onInit();
	}

	private void refreshDatas() {
		
	}

	//获取传递过来的参数
	private void initDatas() {
		Intent intent=this.getIntent();
		if(intent!=null){
			keyPass=intent.getStringExtra("certifyfiluer");
		}
	}

	@Override
	protected boolean initControls() {
		setListener(listener);
		getLabel("lblAdd").setVisibility(View.INVISIBLE);
		getLabel("lblAdd1").setVisibility(View.VISIBLE);
		// 返回
		bindControl(BTN_ID_RETURN, "btnLeft");
		// 删除
		bindControl(BTN_ID_DELETELEFT, "btnDelete1");
		bindControl(BTN_ID_DELETERIGHT, "btnDelete2");
		// 上传图片
		bindControl(BTN_ID_DIV_LEFT, "btnPicture1");
		bindControl(BTN_ID_DIV_RIGHT, "btnPicture2");
		// 提交
		bindControl(BTN_ID_SUBMIT, "btnSubmit");
		// 为按键增加图片
		buttonLeft = (Button) getButton(BTN_ID_DIV_LEFT).getObject();
		buttonRight = (Button) getButton(BTN_ID_DIV_RIGHT).getObject();
		Bitmap photoxsz = BitmapFactory.decodeResource(HFModesManager
				.getContext().getResources(), R.drawable.startuser_xsz);
		Bitmap photojsz = BitmapFactory.decodeResource(HFModesManager
				.getContext().getResources(), R.drawable.startuser_jsz);
		buttonRight.setBackgroundDrawable(new BitmapDrawable(photoxsz));
		buttonLeft.setBackgroundDrawable(new BitmapDrawable(photojsz));
		// 删除
		buttonDeleteLeft = getButton(BTN_ID_DELETELEFT);
		buttonDeleteRight = getButton(BTN_ID_DELETERIGHT);
		// Delete buttons stay hidden until their slot holds a picture.
		buttonDeleteLeft.setVisibility(View.INVISIBLE);
		buttonDeleteRight.setVisibility(View.INVISIBLE);
		return true;
	}

	protected void takePhoto(int i) {
		// The helper receives this file as a Uri, and the same path is read back in
		// onActivityResult; when it is null, no camera request is started.
		picPath = CldFeedbackImageUtils.getPicPath(getContext());
		if (picPath != null) {
			CldPhotoHelper.takePhoto(getActivity(),
					Uri.fromFile(new File(picPath)), i);
		}
	}

	/**
	 * 提交的方法
	 */
	public void submitPhotos() {
		// Without a connection, only the toast is shown and no progress or thread is started.
		if (!CldNaviUtil.isNetConnected()) {
			ToastDialog.showToast(getContext(), "网络不给力,请检查网络连接");
			return;
		}
		CldProgress.showProgress("正在提交...");
		// Compression and file reads run off the UI thread; the result callback dismisses the
		// progress shown above.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path_left = bitmapPaths.get(btn_left_photo_take);
				String path_right = bitmapPaths.get(btn_right_photo_take);
				// 压缩文件
				CldFeedbackImageUtils.scaleImageFile(path_left);
				CldFeedbackImageUtils.scaleImageFile(path_right);
				driveLicenceData = image2byte(path_left);
				vehicleLicenceData = image2byte(path_right);
				CldKAccountAPI.getInstance().uploadStarAuth(
						driveLicenceData,
						vehicleLicenceData,
						new ICldResultListener() {
							@Override
							public void onGetResult(int value) {
								CldProgress.cancelProgress();
								// Code 0 opens CldModeY14 with isJustSubmit set; 10100 and 22002
								// share a load-failure toast, 10002 and 10003 each have their own
								// message, and any other code shows a generic failure toast.
								switch (value) {
								case 0:// 提交成功
									Intent intent=new Intent(getContext(), CldModeY14.class);
									intent.putExtra("isJustSubmit", true);
									HFModesManager.createMode(intent);
									break;
								case 10100:
								case 22002:
									CldModeUtils.showToast("数据加载失败，请稍后再试！");
									break;
								case 10002:// net网络异常
									CldModeUtils.showToast("网络不给力，请检查网络连接");
									break;
								case 10003:// server服务类错误
									CldModeUtils.showToast("小凯开小差了，请稍后重试");
									break;
								default: // 该发起人未申请成功
									CldModeUtils.showToast("提交失败");
									break;
								}
							}
						});
			}
		}).start();
	}

	/**
	 * 将图片文件读取为字节数组
	 * 
	 * @param path
	 *            图片文件路径
	 * @return 读取失败时返回null
	 */
	public byte[] image2byte(String path) {
		// Stays null when opening or reading throws, so callers can receive null.
		byte[] data = null;
		try {
			FileInputStream input = null;
			// On this one device model, a stored gallery path is a Uri string (onActivityResult
			// stores uri.toString()), so it is opened through the ContentResolver; elsewhere it is
			// a plain file path.
			if ("PRO 5".equals(CldModeUtils.getMobileModel())) {
				input = (FileInputStream) HFModesManager.getContext()
						.getContentResolver()
						.openInputStream(Uri.parse(path));
			} else {
				input = new FileInputStream(new File(path));
			}
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// Copies in 1024-byte chunks until read returns -1; a 2500-byte file takes reads of
			// 1024, 1024 and 452 bytes.
			byte[] buf = new byte[1024];
			int len;
			while ((len = input.read(buf)) != -1) {
				output.write(buf, 0, len);
			}
			data = output.toByteArray();
			output.close();
			input.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 相册选择
		if ((requestCode == JSZ_REQUEST_PHOTO_GALLERY || requestCode == XSZ_REQUEST_PHOTO_GALLERY)
				&& resultCode == -1) {
			// Same model split as image2byte: that model returns the picture as result data, and
			// other models return the path in the KEY_USER_ID extra.
			if ("PRO 5".equals(CldModeUtils.getMobileModel())) {
				Uri uri = data.getData();
				photopath = uri.toString();
			} else {
				photopath = data.getStringExtra("KEY_USER_ID");
			}
			if (photopath != null) {
				if (requestCode == JSZ_REQUEST_PHOTO_GALLERY) {
					// 无效的图片路径
					if (photopath.equals("")) {
						Bitmap photojszz = BitmapFactory
								.decodeResource(
										HFModesManager.getContext()
												.getResources(),
										R.drawable.startuser_jsz);
						buttonLeft.setBackgroundDrawable(new BitmapDrawable(
								photojszz));
						buttonDeleteLeft.setVisibility(View.INVISIBLE);
					} else {
						// 获取选择后的图片
						Bitmap photo = ImageUtils.scaleImage(photopath,
								buttonLeft.getWidth(), buttonLeft.getHeight());
						if (photo != null) {
							// 转化为圆角
							Bitmap curbmp = ImageUtils.getRoundedCornerBitmap(
									photo, 20);
							buttonLeft.setBackgroundDrawable(new BitmapDrawable(
									curbmp));
							buttonDeleteLeft.setVisibility(View.VISIBLE);
							bitmapPaths.put(btn_left_photo_take, photopath);
						} else {
							CldModeUtils.showToast("该图片不存在或已损坏");
						}
					}
				} else if (requestCode == XSZ_REQUEST_PHOTO_GALLERY) {
					// 无效的图片路径
					if (photopath.equals("")) {
						Bitmap photoxszz = BitmapFactory
								.decodeResource(
										HFModesManager.getContext()
												.getResources(),
										R.drawable.startuser_xsz);
						buttonRight.setBackgroundDrawable(new BitmapDrawable(
								photoxszz));
						buttonDeleteRight.setVisibility(View.INVISIBLE);
					} else {
						// 获取选择后的图片
						Bitmap photo = ImageUtils.scaleImage(photopath,
								buttonLeft.getWidth(), buttonLeft.getHeight());
						if (photo != null) {
							// 转化为圆角
							Bitmap curbmp = ImageUtils.getRoundedCornerBitmap(
									photo, 20);
							buttonRight
									.setBackgroundDrawable(new BitmapDrawable(
											curbmp));
							buttonDeleteRight.setVisibility(View.VISIBLE);
							bitmapPaths.put(btn_right_photo_take, photopath);
						} else {
							CldModeUtils.showToast("该图片不存在或已损坏");
						}
					}
				}
			}
		}
		// 拍照上传
		if ((requestCode == JSZ_REQUEST_PHOTO_TAKE || requestCode == XSZ_REQUEST_PHOTO_TAKE)
				&& resultCode == -1 && picPath != null) {
			// 获取选择后的图片
			Bitmap photo = ImageUtils.scaleImage(picPath, buttonLeft.getWidth(),
					buttonLeft.getHeight());
			// 转化为圆角
			Bitmap curbmp = ImageUtils.getRoundedCornerBitmap(photo, 20);
			// The request code decides which slot receives the shared picPath.
			if (requestCode == JSZ_REQUEST_PHOTO_TAKE) {

				buttonLeft.setBackgroundDrawable(new BitmapDrawable(curbmp));
				buttonDeleteLeft.setVisibility(View.VISIBLE);
				bitmapPaths.put(btn_left_photo_take, picPath);
			} else if (requestCode == XSZ_REQUEST_PHOTO_TAKE) {
				buttonRight.setBackgroundDrawable(new BitmapDrawable(curbmp));
				buttonDeleteRight.setVisibility(View.VISIBLE);
				bitmapPaths.put(btn_right_photo_take, picPath);
			}
		}
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected boolean onClose() {
		return super.onClose();
	}

	/**
	 * One listener for every bound widget, registered through setListener in initControls.
	 */
	protected class HFUserStartClickListener implements HFBaseWidget.HFOnWidgetClickInterface {// 为控件添加监听

		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case BTN_ID_RETURN:
				// 返回
				if (bitmapPaths.size() != 0) {
					CldPromptDialog.createPromptDialog(getActivity(), -1,
							R.string.kaccount_startuser_title,
							R.string.kaccount_startuser_giveup,
							R.string.kaccount_startuser_cancel,
							new CldPromptDialog.PromptDialogListener() {
								@Override
								public void onSure() {
									HFModesManager.returnMode();
								}

								@Override
								public void onCancel() {

								}
							});
				} else {
					HFModesManager.returnMode();
				}
				break;
			case BTN_ID_DELETELEFT:
				// 删除驾驶证
				String pathleft = bitmapPaths.get(btn_left_photo_take);
				if (pathleft != null) {
					Bitmap photojsz = BitmapFactory.decodeResource(
							HFModesManager.getContext().getResources(),
							R.drawable.startuser_jsz);
					buttonLeft.setBackgroundDrawable(new BitmapDrawable(photojsz));
					buttonDeleteLeft.setVisibility(View.INVISIBLE);
					bitmapPaths.remove(btn_left_photo_take);
				}
				break;
			case BTN_ID_DELETERIGHT:
				// 删除行驶证
				String pathright = bitmapPaths.get(btn_right_photo_take);
				if (pathright != null) {
					Bitmap photoxsz = BitmapFactory.decodeResource(
							HFModesManager.getContext().getResources(),
							R.drawable.startuser_xsz);
					buttonRight.setBackgroundDrawable(new BitmapDrawable(
							photoxsz));
					buttonDeleteRight.setVisibility(View.INVISIBLE);
					bitmapPaths.remove(btn_right_photo_take);
				}
				break;
			case BTN_ID_DIV_LEFT:
				// 上传驾驶证
				if (bitmapPaths.get(btn_left_photo_take) != null) {
					paths = new ArrayList<String>();
					paths.add(bitmapPaths.get(btn_left_photo_take));
					if (bitmapPaths.get(btn_right_photo_take) != null) {
						paths.add(bitmapPaths.get(btn_right_photo_take));
					}
					CldFeedbackImageUtils.perviewImages(paths, 0);
				} else {
					// An empty slot opens the menu: position 0 starts the camera and position 1
					// the gallery, through the photo helper on that one model and PreviewPhoto
					// elsewhere, using left-slot request codes.
					CldMenuDialog.createMenuDialogCenter(getContext(), "星级认证",
							null, items, new CldMenuDialog.CldListItemClickListener() {

								@Override
								public void onDialogItemClick(int position) {
									switch (position) {
									case 0:// 拍照上传
										takePhoto(JSZ_REQUEST_PHOTO_TAKE);
										break;
									case 1:// 从本地相册读取
										if ("PRO 5"
												.equals(CldModeUtils.getMobileModel())) {
											CldPhotoHelper.startPhotoPick(
													getActivity(),
													JSZ_REQUEST_PHOTO_GALLERY);
										} else {
											pickPhoto(JSZ_REQUEST_PHOTO_GALLERY);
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
				}
				break;
			case BTN_ID_DIV_RIGHT:
				// 上传行驶证
				if (bitmapPaths.get(btn_right_photo_take) != null) {
					// pos is the right picture's index in the list: 1 when the left picture comes
					// first, otherwise 0.
					int pos = 0;
					paths = new ArrayList<String>();
					if (bitmapPaths.get(btn_left_photo_take) != null) {
						paths.add(bitmapPaths.get(btn_left_photo_take));
						pos = 1;
					}
					paths.add(bitmapPaths.get(btn_right_photo_take));
					CldFeedbackImageUtils.perviewImages(paths, pos);
				} else {
					// Same menu as the left slot, but the results come back with right-slot
					// request codes.
					CldMenuDialog.createMenuDialogCenter(getContext(), "星级认证",
							null, items, new CldMenuDialog.CldListItemClickListener() {

								@Override
								public void onDialogItemClick(int position) {
									switch (position) {
									case 0:// 拍照上传
										takePhoto(XSZ_REQUEST_PHOTO_TAKE);
										break;
									case 1:// 从本地相册读取
										if ("PRO 5"
												.equals(CldModeUtils.getMobileModel())) {
											CldPhotoHelper.startPhotoPick(
													getActivity(),
													XSZ_REQUEST_PHOTO_GALLERY);
										} else {
											pickPhoto(XSZ_REQUEST_PHOTO_GALLERY);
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
				}
				break;
			case BTN_ID_SUBMIT:
				// 提交
				if (!CldPhoneNet.isNetConnected()) {
					ToastDialog
							.showToast(
									getContext(),
									getContext()
											.getResources()
											.getString(
													R.string.common_network_abnormal));
					return;
				}
				final String leftpath = bitmapPaths.get(btn_left_photo_take);
				final String rightpath = bitmapPaths.get(btn_right_photo_take);
				// Each missing case (right only, left only, or both) shows its own prompt; upload
				// goes ahead only when both paths exist.
				if (leftpath != null && rightpath == null) {
					ToastDialog.showToast(getContext(), getContext()
							.getResources().getString(
									R.string.kaccount_startuser_lblDrivinglicence2));
					return;
				} else if (leftpath == null && rightpath != null) {
					ToastDialog.showToast(getContext(), getContext()
							.getResources().getString(
									R.string.kaccount_startuser_lblDrivinglicence1));
					return;
				} else if (leftpath == null && rightpath == null) {
					ToastDialog.showToast(getContext(), getContext()
							.getResources().getString(
									R.string.kaccount_startuser_lblDrivinglicence3));
					return;
				}
				// 提交驾照和行驶证信息，已认证的用户先弹框确认再提交
				int status = CldKAccountAPI.getInstance().getUserInfoDetail()
						.getLicenceInfo().status;
				boolean isStartUser = status == 2 ? true : false;
				if (!isStartUser) {
					submitPhotos();
				} else {
					// 已提交的情况
					CldPromptDialog.createPromptDialog(
							getActivity(),
							-1,
							R.string.kaccount_startuser_submit_title,
							R.string.kaccount_startuser_submit,
							R.string.kaccount_startuser_cancel,
							new CldPromptDialog.PromptDialogListener() {
								@Override
								public void onSure() {
									submitPhotos();
								}

								@Override
								public void onCancel() {

								}
							});

				}
				break;
			default:
				break;
			}
		}

		protected void pickPhoto(int num) {
			// Started from the host activity with the gallery request code, so its result arrives
			// in onActivityResult.
			Intent intent = new Intent(getActivity(), PreviewPhoto.class);
			if (getActivity() != null) {
				getActivity().startActivityForResult(intent, num);
			}
		}
	}

}
