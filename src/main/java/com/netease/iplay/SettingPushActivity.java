/*
 * Lets the user turn four push-message categories on and off. When logged out, a toggle only
 * changes the stored AppSettings flag. When logged in, it sends all four flags to the server and
 * keeps the switch disabled and without a listener while the request runs. On success it stores
 * the result and applies the server's full config through applyPushConfig; on failure it flips the
 * switch back. afterViews sets the initial checked states before attaching switchListener, so
 * loading stored values sends no requests.
 */
package com.netease.iplay;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.netease.iplay.api.ApiClient;
import com.netease.iplay.api.JsonResponseCallback;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.common.DeviceInfo;
import com.netease.iplay.dialog.DialogHelper;
import com.netease.iplay.entity.PushConfigEntity;

public class SettingPushActivity extends BaseActivity {

	protected TextView titleText;

	/**
	 * newsSwitch, forumSwitch, packageSwitch and featuredSwitch each mirror one AppSettings flag;
	 * featuredSwitch uses the Jingxuan one.
	 */
	protected CheckBox newsSwitch, forumSwitch, packageSwitch, featuredSwitch,
			extraSwitch;

	protected void afterViews() {
		titleText.setText(getTitle());
		newsSwitch.setChecked(AppSettings.isPushNewsMessageEnabled());
		packageSwitch.setChecked(AppSettings.isPushPackageMessageEnabled());
		forumSwitch.setChecked(AppSettings.isPushForumMessageEnabled());
		featuredSwitch.setChecked(AppSettings.isPushJingxuanMessageEnabled());

		// Attached only after the initial setChecked calls, so loading the stored states fires
		// nothing.
		newsSwitch.setOnCheckedChangeListener(switchListener);
		packageSwitch.setOnCheckedChangeListener(switchListener);
		forumSwitch.setOnCheckedChangeListener(switchListener);
		featuredSwitch.setOnCheckedChangeListener(switchListener);
	}

	protected void close() {
		finish();
	}

	private CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				final boolean isChecked) {
			// The cases differ only in which switch and flag they touch; each builds all four
			// flags from stored settings, with the toggled one taken from isChecked.
			switch (buttonView.getId()) {
			case R.id.newsMessageSwitch: {
				// Logged out: only the local flag changes, and no request is sent.
				if (!AppSettings.isLoggedIn()) {
					AppSettings.setPushNewsMessageEnabled(isChecked);
				} else {

					// Removing the listener and disabling the switch keep further toggles from
					// starting a second request until this one ends.
					newsSwitch.setOnCheckedChangeListener(null);
					newsSwitch.setEnabled(false);
					// Flags are sent as "1" or "0"; turning news on with only gifts enabled sends
					// gift "1", news "1", admin "0", feature "0".
					int isNewsPush = isChecked ? 1 : 0;
					int isGiftPush = AppSettings.isPushPackageMessageEnabled() ? 1
							: 0;
					int isAdminPush = AppSettings.isPushForumMessageEnabled() ? 1
							: 0;
					int isFeaturePush = AppSettings
							.isPushJingxuanMessageEnabled() ? 1 : 0;
					DialogHelper.showLoading(SettingPushActivity.this);

					// Argument order is gift, news, admin (the forum flag), feature, which differs
					// from the order of the switches.
					ApiClient.getInstance().updatePushConfig(isGiftPush + "",
							isNewsPush + "", isAdminPush + "",
							isFeaturePush + "",
							new JsonResponseCallback<PushConfigEntity>() {
								@Override
								public void onSuccess(PushConfigEntity response) {
									newsSwitch.setEnabled(true);
									// The local flag changes only after the server accepts the
									// change.
									AppSettings
											.setPushNewsMessageEnabled(isChecked);
									// Runs while this switch's listener is still detached, so
									// setting its state from the response does not re-enter this
									// handler.
									applyPushConfig(response);
									newsSwitch
											.setOnCheckedChangeListener(switchListener);
									DialogHelper.hideLoading();
								}

								@Override
								public void onFailure(Exception error, String msg) {
									newsSwitch.setOnCheckedChangeListener(null);
									// Reverted with the listener detached so the rollback sends
									// nothing; the stored flag was never changed.
									newsSwitch.setChecked(!isChecked);
									newsSwitch
											.setOnCheckedChangeListener(switchListener);
									newsSwitch.setEnabled(true);
									DialogHelper.hideLoading();
								}
							});
				}
				break;
			}
			case R.id.forumMessageSwitch: {
				if (!AppSettings.isLoggedIn()) {
					AppSettings.setPushForumMessageEnabled(isChecked);
				} else {

					forumSwitch.setOnCheckedChangeListener(null);
					forumSwitch.setEnabled(false);
					int isNewsPush = AppSettings.isPushNewsMessageEnabled() ? 1
							: 0;
					int isGiftPush = AppSettings.isPushPackageMessageEnabled() ? 1
							: 0;
					int isAdminPush = isChecked ? 1 : 0;
					int isFeaturePush = AppSettings
							.isPushJingxuanMessageEnabled() ? 1 : 0;
					// The forum change is sent only while stateSaved is false.
					if (!stateSaved) {

						DialogHelper.showLoading(SettingPushActivity.this);

						ApiClient
								.getInstance()
								.updatePushConfig(
										isGiftPush + "",
										isNewsPush + "",
										isAdminPush + "",
										isFeaturePush + "",
										new JsonResponseCallback<PushConfigEntity>() {
											@Override
											public void onSuccess(
													PushConfigEntity response) {
												forumSwitch.setEnabled(true);
												AppSettings
														.setPushForumMessageEnabled(isChecked);
												applyPushConfig(response);
												forumSwitch
														.setOnCheckedChangeListener(switchListener);
												DialogHelper.hideLoading();
											}

											@Override
											public void onFailure(Exception e,
													String msg) {
												forumSwitch
														.setOnCheckedChangeListener(null);
												forumSwitch
														.setChecked(!isChecked);
												forumSwitch
														.setOnCheckedChangeListener(switchListener);
												forumSwitch.setEnabled(true);
												DialogHelper.hideLoading();
											}
										});

					}
				}
				break;
			}
			case R.id.packageMessageSwitch: {
				if (!AppSettings.isLoggedIn()) {
					AppSettings.setPushPackageMessageEnabled(isChecked);
				} else {

					packageSwitch.setOnCheckedChangeListener(null);
					packageSwitch.setEnabled(false);
					int isNewsPush = AppSettings.isPushNewsMessageEnabled() ? 1
							: 0;
					int isGiftPush = isChecked ? 1 : 0;
					int isAdminPush = AppSettings.isPushForumMessageEnabled() ? 1
							: 0;
					int isFeaturePush = AppSettings
							.isPushJingxuanMessageEnabled() ? 1 : 0;
					DialogHelper.showLoading(SettingPushActivity.this);

					ApiClient.getInstance().updatePushConfig(isGiftPush + "",
							isNewsPush + "", isAdminPush + "",
							isFeaturePush + "",
							new JsonResponseCallback<PushConfigEntity>() {
								@Override
								public void onSuccess(PushConfigEntity response) {
									packageSwitch.setEnabled(true);
									AppSettings
											.setPushPackageMessageEnabled(isChecked);
									applyPushConfig(response);
									packageSwitch
											.setOnCheckedChangeListener(switchListener);
									DialogHelper.hideLoading();
								}

								@Override
								public void onFailure(Exception error, String msg) {
									packageSwitch
											.setOnCheckedChangeListener(null);
									packageSwitch.setChecked(!isChecked);
									packageSwitch
											.setOnCheckedChangeListener(switchListener);
									packageSwitch.setEnabled(true);
									DialogHelper.hideLoading();
								}
							});
				}
				break;
			}
			case R.id.jingxuanMessageSwitch: {
				if (!AppSettings.isLoggedIn()) {
					AppSettings.setPushJingxuanMessageEnabled(isChecked);
				} else {

					featuredSwitch.setOnCheckedChangeListener(null);
					featuredSwitch.setEnabled(false);
					int isNewsPush = AppSettings.isPushNewsMessageEnabled() ? 1
							: 0;
					int isGiftPush = AppSettings.isPushPackageMessageEnabled() ? 1
							: 0;
					int isAdminPush = AppSettings.isPushForumMessageEnabled() ? 1
							: 0;
					int isFeaturePush = isChecked ? 1 : 0;
					DialogHelper.showLoading(SettingPushActivity.this);

					ApiClient.getInstance().updatePushConfig(isGiftPush + "",
							isNewsPush + "", isAdminPush + "",
							isFeaturePush + "",
							new JsonResponseCallback<PushConfigEntity>() {
								@Override
								public void onSuccess(PushConfigEntity response) {
									featuredSwitch.setEnabled(true);
									AppSettings
											.setPushJingxuanMessageEnabled(isChecked);
									applyPushConfig(response);
									featuredSwitch
											.setOnCheckedChangeListener(switchListener);
									DialogHelper.hideLoading();
								}

								@Override
								public void onFailure(Exception error, String msg) {
									featuredSwitch
											.setOnCheckedChangeListener(null);
									featuredSwitch.setChecked(!isChecked);
									featuredSwitch
											.setOnCheckedChangeListener(switchListener);
									featuredSwitch.setEnabled(true);
									DialogHelper.hideLoading();
								}
							});
				}
				break;
			}
			default:
				break;
			}
		}
	};

	private void applyPushConfig(PushConfigEntity entity) {
		// Only the value 1 enables a category and any other value disables it; both the stored
		// flags and the switches are overwritten from the response.
		if (entity.is_forum_push_enabled == 1) {
			AppSettings.setPushForumMessageEnabled(true);
			forumSwitch.setChecked(true);
		} else {
			AppSettings.setPushForumMessageEnabled(false);
			forumSwitch.setChecked(false);
		}

		if (entity.is_gift_push_enabled == 1) {
			AppSettings.setPushPackageMessageEnabled(true);
			packageSwitch.setChecked(true);
		} else {
			AppSettings.setPushPackageMessageEnabled(false);
			packageSwitch.setChecked(false);
		}

		if (entity.is_news_push_enabled == 1) {
			AppSettings.setPushNewsMessageEnabled(true);
			newsSwitch.setChecked(true);
		} else {
			AppSettings.setPushNewsMessageEnabled(false);
			newsSwitch.setChecked(false);
		}

		if (entity.is_featured_content_push_enabled == 1) {
			AppSettings.setPushJingxuanMessageEnabled(true);
			featuredSwitch.setChecked(true);
		} else {
			AppSettings.setPushJingxuanMessageEnabled(false);
			featuredSwitch.setChecked(false);
		}
	}

	protected void onNotDisturbChanged(CompoundButton buttonView,
			boolean isChecked) {
		// The flag is stored on every change; the receive window changes only when
		// DeviceInfo.isXiaomi returns true.
		AppSettings.setPushPackageMessageFlag(isChecked);
		if (isChecked) {
			if (DeviceInfo.isXiaomi(this)) {
				// Limits accepted pushes to 06:00 through 22:00.
				com.xiaomi.mipush.sdk.MiPushClient.setAcceptTime(this, 6, 0, 22, 0, null);
			}
		} else {
			if (DeviceInfo.isXiaomi(this)) {
				// Widens the window to 00:00 through 23:59.
				com.xiaomi.mipush.sdk.MiPushClient.setAcceptTime(this, 0, 0, 23, 59, null);
			}
		}
	}

}
