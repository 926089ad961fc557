/*
 * Shows the user's message history as a list with pull-down refresh, tap-to-open and long-press
 * delete. onInit binds the title bar and widgets, registers HMIOnMessageListener, seeds
 * MessageAdapter from CldKMessageUtil's cached history, then initData shows a progress dialog and
 * asks CldKMessageUtil to load messages. Results come back as Message objects to
 * HMIOnMessageListener. For each one it chooses between the list and the empty-state view, copies
 * the current history into the adapter, closes the progress dialog or ends the header refresh, and
 * toasts on known error codes. The pull header widgets lblDown and imgDown are looked up on the
 * first pull callback and reused after that.
 */
package com.belbetra.cm.ui.ucenter.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.guide.CldGuideCommentUtils;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.cm.util.ucenter.CldKMessageUtil;
import com.belbetra.cm.util.ucenter.CldMiPushAPI;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.nv.h.R;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.mimessage.CldKMiMessageAPI;
import com.belbetra.ols.module.mimessage.bean.CldKMessageEnity;
import com.belbetra.ols.tools.model.ICldResultListener;

import hmi.packages.HPWidgetEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CldModeM8 extends BaseHFModeFragment {

	/**
	 * Local widget IDs. initControls binds each one to a layout widget name, and
	 * HMIOnCtrlClickListener switches on them, so any new ID must stay unique within this set.
	 */
	private final int LAY_ID_TITLE_BAR = 100;
	private final int LBL_ID_TITLE = 101;
	private final int BTN_ID_RERURN = 102;
	private final int LST_ID_MSG = 103;
	private final int LBL_ID_NO_MSG = 104;
	private final int IMG_ID_NO_MSG = 105;
	private final int BTN_ID_PHONE = 106;
	private final int BTN_ID_ACCOUNT = 107;
	private MessageAdapter messageAdapter;
	private HFExpandableListWidget messageLstWidget;
	private HMIOnCtrlClickListener listener;
	private RotateAnimation mArrowAnim;
	private RotateAnimation mLoadingAnim;
	/**
	 * Pull header label and image, null until initHeaderView finds them in the header layer passed
	 * to a pull callback.
	 */
	private HFLabelWidget lblDown;
	private HFImageWidget imgDown;

	@Override
	protected String getModeName() {
		return "M8.lay";
	}

	@Override
	protected boolean onInit() {
		// Controls and the message listener must exist before initData starts loading, because the
		// load results are handled through them.
		initLayers();
		initControls();
		initData();
		return super.onInit();
	}

	@Override
	protected boolean initLayers() {
		bindLayer(LAY_ID_TITLE_BAR, "layTitlebar", true);
		return true;
	}

	@Override
	protected boolean initControls() {
		setOnMessageListener(new HMIOnMessageListener());
		listener = new HMIOnCtrlClickListener();
		bindControl(LBL_ID_TITLE, "lblTitle", null, true, true);
		getLabel(LBL_ID_TITLE).setText("我的消息");
		bindControl(BTN_ID_RERURN, "btnLeft", listener, true, true);
		bindControl(LST_ID_MSG, "lstMyNews", null, false, true);
		bindControl(LBL_ID_NO_MSG, "lblNoNews", null, false, true);
		bindControl(BTN_ID_PHONE, "btnPhone", null, false, false);
		bindControl(BTN_ID_ACCOUNT, "btnAccount", null, false, false);
		getLabel(LBL_ID_NO_MSG).setText("无消息");
		bindControl(IMG_ID_NO_MSG, "imgNoNews", listener, false, true);
		// -----------------------------------------------------------------------------------
		// 动画
		Interpolator interpolator = new LinearInterpolator();
		// Flips the pull arrow 180 degrees counter-clockwise about its centre in 650 ms, and
		// fillAfter keeps it flipped while the finger stays down.
		mArrowAnim = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mArrowAnim.setInterpolator(interpolator);
		mArrowAnim.setDuration(650);
		mArrowAnim.setFillAfter(true);
		// One turn of 0 to 359 degrees in 650 ms, repeated until the animation is cleared.
		mLoadingAnim = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mLoadingAnim.setInterpolator(interpolator);
		mLoadingAnim.setDuration(650);
		mLoadingAnim.setRepeatCount(RotateAnimation.INFINITE);
		// -----------------------------------------------------------------------------------
		messageAdapter = new MessageAdapter();
		// Seeding with the cached history lets rows be built before the first load result arrives.
		messageAdapter.setData(CldKMessageUtil.getInstance().getMessageHistory());
		messageLstWidget = (HFExpandableListWidget) CldModeUtils.findWidgetById(this, LST_ID_MSG);
		if (messageLstWidget != null) {
			// The list stays hidden until a load result calls switchLay and decides between the
			// list and the empty view.
			messageLstWidget.setVisible(false);
			messageLstWidget.setAdapter(messageAdapter);
			messageLstWidget.setOnGroupClickListener(new MsgGroupClickListener());
			messageLstWidget.setOnItemLongClick(new OnItemLongClickListener());
			messageLstWidget.setOnHeaderPullDownListener(new MsgListDownListener());
		}
		return true;
	}

	private void initData() {
		Intent intent = this.getIntent();
		if (intent == null) {
			intent = new Intent();
		}
		// msgKuid defaults to 0 when absent. Only a positive value with no logged-in account goes
		// through the login mode first.
		long msgKuid = intent.getLongExtra("msgKuid", 0);
		if (msgKuid > 0 && !CldKAccountAPI.getInstance().isLogined()) {
			CldKAccountUtil.getInstance().turnLoginMode(new CldKAccountUtil.ICldLoginModeListener() {

				@Override
				public void onReturnResult() {
					// Both login callbacks pop the login mode back to this one, then start the
					// same load as the else branch, whatever errCode they receive.
					HFModesManager.returnMode();
					CldProgress.showProgress(getContext().getResources().getString(R.string.loading), new CldProgress.CldProgressListener() {

						@Override
						public void onCancel() {
							HFModesManager.returnMode();
						}
					});
					CldKMessageUtil.getInstance().initData();
				}

				@Override
				public void onLoginResult(int errCode) {
					HFModesManager.returnMode();
					CldProgress.showProgress(getContext().getResources().getString(R.string.loading), new CldProgress.CldProgressListener() {

						@Override
						public void onCancel() {
							HFModesManager.returnMode();
						}
					});
					CldKMessageUtil.getInstance().initData();
				}
			});
		} else {
			CldProgress.showProgress(getContext().getResources().getString(R.string.loading), new CldProgress.CldProgressListener() {

				@Override
				public void onCancel() {
					// Cancelling the loading dialog leaves this mode rather than showing a partial
					// list.
					HFModesManager.returnMode();
				}
			});
			CldKMessageUtil.getInstance().initData();
		}
	}

	private void refreshData() {
		if (messageLstWidget != null && messageAdapter != null) {
			// Clears pending push notifications on every refresh, since the list now shows the
			// messages.
			CldMiPushAPI.cleanNotification();
			List<CldKMessageEnity> lstOfMsg = CldKMessageUtil.getInstance().getMessageHistory();
			// A non-empty history replaces the adapter's copy and redraws the list. An empty
			// history only switches to the empty view and does not touch the adapter.
			if (lstOfMsg != null && lstOfMsg.size() > 0) {
				messageAdapter.setData(lstOfMsg);
				messageLstWidget.getObject().requestLayout();
				messageLstWidget.notifyDataChanged();
			} else {
				switchLay(false);
			}
		}
	}

	/**
	 * true shows the list and hides the empty-state label and image; false does the reverse. The
	 * empty-state image also acts as a retry button.
	 */
	private void switchLay(boolean hasMsg) {
		if (hasMsg) {
			this.findWidgetById(LST_ID_MSG).setVisible(true);
			this.getLabel(LBL_ID_NO_MSG).setVisible(false);
			this.getImage(IMG_ID_NO_MSG).setVisible(false);
		} else {
			this.findWidgetById(LST_ID_MSG).setVisible(false);
			this.getLabel(LBL_ID_NO_MSG).setVisible(true);
			this.getImage(IMG_ID_NO_MSG).setVisible(true);
		}
	}

	/**
	 * Reads an Integer error code from msg.obj. -1, 10001 and 10002 give the network toast, 10003
	 * and 10005 the server toast, and any other code, 0 included, is silent. For example, 10005
	 * shows the server toast.
	 */
	private void handleErrCode(Message msg) {
		if (msg != null) {
			int errCode = (Integer) msg.obj;
			switch (errCode) {
			case -1:
			case 10001:
			case 10002:
				// 请检查网络连接是否通畅
				Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
				break;
			case 10003:
			case 10005:
				// "服务器异常,请稍后再试"
				Toast.makeText(getContext(), R.string.common_server_abnormal, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	@Override
	protected boolean onReEnter() {
		return super.onReEnter();
	}

	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {
			// Back shows the comment guide and returns to mode "M". Tapping the empty-state image
			// runs initData again as a retry.
			switch (sender.getId()) {
			case BTN_ID_RERURN:
				CldGuideCommentUtils.showCommentGuide();
				HFModesManager.returnToMode("M");
				break;
			case IMG_ID_NO_MSG:
				initData();
				break;

			default:
				break;
			}
		}
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			case CldModeUtils.CLDMessageId.MSG_ID_M8_INIT_DATA_SUCCESS:
				// 处理请求结果
				switchLay(true);
				refreshData();
				if (CldProgress.isShowProgress()) {
					CldProgress.cancelProgress();
				}
				handleErrCode(msg);
				break;

			case CldModeUtils.CLDMessageId.MSG_ID_M8_INIT_DATA_FAILED:
			case CldModeUtils.CLDMessageId.MSG_ID_M8_INIT_DATA_NO_MORE:
				if (CldProgress.isShowProgress()) {
					CldProgress.cancelProgress();
				}
				// For a failed or exhausted initial load, the view depends on whether
				// CldKMessageUtil still holds any messages.
				switchLay(CldKMessageUtil.getInstance().hasMsg());
				refreshData();
				handleErrCode(msg);
				break;
			// The three pull-refresh results share the same steps: uninitHeaderView ends the
			// list's refresh state and restores the idle header before any toast is shown.
			case CldModeUtils.CLDMessageId.MSG_ID_M8_DOWN_DATA_SUCCESSED:
				switchLay(true);
				refreshData();
				uninitHeaderView();
				if (CldProgress.isShowProgress()) {
					CldProgress.cancelProgress();
				}
				handleErrCode(msg);
				break;

			case CldModeUtils.CLDMessageId.MSG_ID_M8_DOWN_DATA_FAILED:
				switchLay(true);
				refreshData();
				uninitHeaderView();
				if (CldProgress.isShowProgress()) {
					CldProgress.cancelProgress();
				}
				handleErrCode(msg);
				break;

			case CldModeUtils.CLDMessageId.MSG_ID_M8_DOWN_NO_MORE:
				switchLay(true);
				refreshData();
				uninitHeaderView();
				if (CldProgress.isShowProgress()) {
					CldProgress.cancelProgress();
				}
				handleErrCode(msg);

				break;
			}
		}
	}

	// 进入消息详情页面
	private void enterMsgDetail(CldKMessageEnity sysMessage) {
		// The detail mode CldModeM84 receives the whole entity under the "msg" extra.
		Intent intent = new Intent();
		intent.setClass(getContext(), CldModeM84.class);
		intent.putExtra("msg", sysMessage);
		HFModesManager.createMode(intent);
	}

	/**
	 * 消息adapter
	 * 
	 */
	private class MessageAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		/**
		 * The adapter's own copy of the history, replaced wholesale by setData. Row clicks and
		 * long presses index into it by position.
		 */
		private List<CldKMessageEnity> messageLst = new ArrayList<CldKMessageEnity>();

		public MessageAdapter() {
			super();
		}

		public CldKMessageEnity getHeaderMessage() {
			// The first message is the newest reference point for pull refresh, and null means the
			// list is empty, so onRefresh falls back to a full load.
			return (messageLst != null && messageLst.size() > 0) ? messageLst.get(0) : null;
		}

		public void setData(List<CldKMessageEnity> list) {
			if (messageLst == null) {
				messageLst = new ArrayList<CldKMessageEnity>();
			}
			messageLst.clear();
			// Clearing before addAll means the list is replaced, not appended. Changes to the
			// source list are not seen until the next setData.
			messageLst.addAll(list);
		}

		@Override
		public int getChildCount(int groupPosition) {
			// Each message is a group row with no children, so rows never expand.
			return 0;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View convertView) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return messageLst.size();
		}

		@Override
		public View getGroupData(int position, View view) {
			// Fills the row layer passed in. Each child lookup by name may return null, so every
			// child is checked before use.
			HFLayerWidget layWidget = (HFLayerWidget) view;
			HFImageWidget imgTitle = (HFImageWidget) CldModeUtils.findWidgetByName(layWidget, "imgMyNews");
			HFImageWidget imgLine = (HFImageWidget) CldModeUtils.findWidgetByName(layWidget, "imgMiddleLine");
			HFImageWidget imgStatus = (HFImageWidget) CldModeUtils.findWidgetByName(layWidget, "imgUpdate");
			HFLabelWidget lblTitle = (HFLabelWidget) CldModeUtils.findWidgetByName(layWidget, "lblTitleNews");
			HFLabelWidget lblTime = (HFLabelWidget) CldModeUtils.findWidgetByName(layWidget, "lblTime");
			HFLabelWidget lblContent = (HFLabelWidget) CldModeUtils.findWidgetByName(layWidget, "lblContent");
			if (lblContent != null) {
				((TextView) lblContent.getObject()).setLines(2);
				((TextView) lblContent.getObject()).setEllipsize(TextUtils.TruncateAt.END);
			}
			if (messageLst.get(position) != null) {
				if (position < messageLst.size()) {
					CldKMessageEnity sysMsg = messageLst.get(position);
					CldModeUtils.setWidgetDrawable(imgTitle, 51720);
					CldModeUtils.setWidgetDrawable(imgLine, 43800);
					// A null title becomes one space and a null description two spaces, so the
					// labels never receive null.
					String strTitle = (sysMsg.getTitle() == null) ? " " : sysMsg.getTitle();
					String strContent = (sysMsg.getDescription() == null) ? "  " : sysMsg.getDescription();
					// downloadtime is in seconds and Date needs milliseconds. For example, 60
					// becomes 60000 ms, one minute after the epoch, formatted in the device's
					// default time zone.
					long mTime = sysMsg.getDownloadtime() * 1000l;
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					String timestr = df.format(new Date(mTime));

					// 未读消息显示更新标记
					if (sysMsg.getReadmark() != 1) {
						if (imgStatus != null) {
							imgStatus.setVisible(true);
						}
					} else {
						if (imgStatus != null) {
							imgStatus.setVisible(false);
						}
					}
					if (lblTitle != null) {
						// 标题
						lblTitle.setText(strTitle);
					}

					if (lblContent != null) {
						// 内容
						lblContent.setText(strContent);
					}
					if (lblTime != null) {
						// 时间
						lblTime.setText(timestr);
					}
				} else {
					// Returning null signals that no row could be built for this position.
					layWidget = null;
				}
			} else {
				layWidget = null;
			}
			return layWidget;
		}
	}

	private class MsgGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget sender, HFLayerWidget view, int position) {
			if (messageAdapter != null && messageAdapter.messageLst != null) {
				CldKMessageEnity curMsg = messageAdapter.messageLst.get(position);
				if (curMsg != null) {
					// 未读标记,点击进入详情就认为消息已经阅读
					if (curMsg.getReadmark() != 1) {
						CldKMiMessageAPI.getInstance().updateMessageStatus(curMsg.getMessageId());
						curMsg.setReadmark(1);
						refreshData();
					}
					String followActVal = curMsg.getFollowActVal();
					// followAct 3 with a value opens an H5 page (only when the network is
					// connected), and without a value opens detail. followAct 4 with a value
					// fetches user info and enters star authentication on errCode 0, and without a
					// value opens detail. Any other followAct opens detail.
					switch (curMsg.getFollowAct()) {
					case 3:
						if (!TextUtils.isEmpty(followActVal)) {
							if (CldPhoneNet.isNetConnected()) {
								CldKMessageUtil.getInstance().enterH5Activity(curMsg, 4);
							} else {
								Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
							}
						} else {
							enterMsgDetail(curMsg);
						}
						break;
					case 4:
						// 星级认证
						if (!TextUtils.isEmpty(followActVal)) {
							CldProgress.showProgress();
							CldKAccountAPI.getInstance().requestUserInfo(new CldKAccountAPI.ICldGetUserInfoListener() {

								@Override
								public void onGetUserInfoResult(int errCode) {
									CldProgress.cancelProgress();
									if (errCode == 0) {
										CldKAccountUtil.getInstance().turnStarAuthMode(true);
									} else {
										CldModeUtils.showToast(R.string.common_network_abnormal);
									}
								}
							});
						} else {
							enterMsgDetail(curMsg);
						}
						break;
					default:
						// 默认的处理
						enterMsgDetail(curMsg);
						break;
					}
				}
			}
		}
	}

	private class MsgListDownListener implements HFExpandableListWidget.OnPullGestureListener {
		@Override
		public void onBegin(View targetView) {
			// Runs when the pull passes its threshold: starts the arrow flip and changes the text
			// to "release to refresh".
			initHeaderView(targetView);
			if (lblDown == null || imgDown == null) {
				return;
			}
			imgDown.setImageDrawable(HFModesManager.getDrawable(44250));
			((ImageView) imgDown.getObject()).startAnimation(mArrowAnim);
			lblDown.setText(getResources().getString(R.string.release_to_refresh));
		}

		@Override
		public void onFinish(View targetView) {
			initHeaderView(targetView);
			if (lblDown == null || imgDown == null) {
				return;
			}

			imgDown.setImageDrawable(HFModesManager.getDrawable(44250));
			((ImageView) imgDown.getObject()).clearAnimation();
			lblDown.setText("下拉刷新");
		}

		@Override
		public void onFlingStop(View targetView) {
		}

		@Override
		public void onRefresh(View targetView) {
			// Swaps the arrow for a spinning loading image. If the list has a head message, it
			// loads relative to that message's id, otherwise it does a full load.
			initHeaderView(targetView);
			if (lblDown == null || imgDown == null) {
				return;
			}
			lblDown.setText(getResources().getString(R.string.loading));
			((ImageView) imgDown.getObject()).clearAnimation();
			imgDown.setImageDrawable(HFModesManager.getDrawable(41760));
			((ImageView) imgDown.getObject()).startAnimation(mLoadingAnim);
			if (messageAdapter != null) {
				CldKMessageEnity msg = messageAdapter.getHeaderMessage();
				if (msg != null) {
					CldKMessageUtil.getInstance().downLoadingDeal(msg.getMessageId());
				} else {
					CldKMessageUtil.getInstance().initData();
				}
			}
		}

		@Override
		public void onTouchScroll(View targetView, int y) {
		}
	}

	private class OnItemLongClickListener implements HFExpandableListWidget.HFOnItemLongClickListener {
		@Override
		public void onItemLongClick(View view, boolean selected, final int postion, int subPostion) {
			// The bounds check guards against a long press that lands after the list has shrunk.
			if (messageAdapter.messageLst != null && postion >= 0 && postion < messageAdapter.messageLst.size()) {
				final CldKMessageEnity msg = messageAdapter.messageLst.get(postion);
				if (msg != null) {
					CldPromptDialog.createPromptDialog(HFModesManager.getContext(), null, "确定删除此条消息?", "确定", "取消", new CldPromptDialog.PromptDialogListener() {
						@Override
						public void onCancel() {
						}

						@Override
						public void onSure() {
							// The progress dialog is shown only for messages with a positive kuid,
							// but the callback closes any dialog that is showing either way.
							if (msg.getKuid() > 0) {
								CldProgress.showProgress("删除中...");
							}
							CldKMessageUtil.getInstance().deleteMessage(msg, new ICldResultListener() {

								@Override
								public void onGetResult(int errCode) {
									if (CldProgress.isShowProgress()) {
										CldProgress.cancelProgress();
									}
									// 0 confirms the delete and reloads the rows, 10001 gives the
									// network toast, and every other code gives the server toast.
									if (errCode == 0) {
										ToastDialog.showToast(getContext(), "删除成功");
										refreshData();
									} else if (errCode == 10001) {
										Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(getContext(), R.string.common_server_abnormal, Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					});
				}
			}
		}
	}

	private void initHeaderView(View targetView) {
		// The lookup runs once: after both widgets are found, later calls keep them and ignore
		// targetView.
		if (lblDown == null || imgDown == null) {
			HFLayerWidget layWidget = (HFLayerWidget) targetView;
			lblDown = (HFLabelWidget) layWidget.findWidgetByName("lblPull");
			imgDown = (HFImageWidget) layWidget.findWidgetByName("imgPull");
		}
	}

	private void uninitHeaderView() {
		if (messageLstWidget != null) {
			// Tells the list the header refresh is over before the header text and image are reset
			// to their idle state.
			messageLstWidget.onHeaderRefreshComplete();
		}
		if (lblDown != null || imgDown != null) {
			lblDown.setText("下拉刷新");
			((ImageView) imgDown.getObject()).clearAnimation();
			Drawable mDrawable = HFModesManager.getDrawable(44250);
			if (null != mDrawable) {
				imgDown.setImageDrawable(mDrawable);
			}
		}
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		// eventType 1 carries a key event. The back key with subtype 2 returns to mode "M" and is
		// consumed; every other event goes to the base class.
		if (event.eventType == 1) {
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK && event.eventSubtype == 2) {
				// 处理返回键
				HFModesManager.returnToMode("M");
				return true;
			}
		}
		return super.onMessageProc(event);
	}
}
