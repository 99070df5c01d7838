/*
 * Binds owned gift-card rows: game cover, card name, then either an expired or exchanged notice,
 * or the key number, password and end date with buttons. The buttons copy their text to the
 * clipboard and flash a one-second confirmation dialog. Substantial-type cards with status 1 are
 * the exception: their buttons start an exchange through QueryExchangeTask. exchangingPosition is
 * the state shared by getView and ExchangeClickListener: it allows one exchange at a time and
 * makes getView draw that row as exchanging until the task reports back. Double-tapping the key or
 * password text opens GiftNumBigDialog with the values shown large.
 */
package com.netease.iplay.boon.adapter;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.boon.QueryExchangeTask;
import com.netease.iplay.boon.entity.ExchangeInfo;
import com.netease.iplay.boon.entity.MyCardEntity;
import com.netease.iplay.common.Toaster;
import com.netease.iplay.dialog.GiftNumBigDialog;
import com.netease.iplay.util.image.ImageLoader;
import com.netease.iplay.widget.AutoAnimImageView;
import com.netease.iplay.widget.ScaleAllImageView;
import com.netease.iplay.widget.autofittextview.AutofitTextView;

/**
 * 礼包列表
 */
public class GiftCardAdapter extends ArrayAdapter<MyCardEntity> {

	/**
	 * Position of the row whose exchange is running, or -1 when none is.
	 */
	private int exchangingPosition = -1;

	/**
	 * Created on the adapter's thread and used only to close the copied dialog after a delay.
	 */
	Handler handler = new Handler();
	private ClipboardManager clipboard;
	FragmentActivity activity;

	public GiftCardAdapter(FragmentActivity activity) {
		super(activity, 0);
		this.activity = activity;
		clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GiftViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_gift_package_list, null);
			holder = new GiftViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GiftViewHolder) convertView.getTag();
		}
		holder.cover.setScaleType(ImageView.ScaleType.FIT_XY);

		final MyCardEntity item = getItem(position);
		if (item != null) {
			// A card without a game still calls display, with a null URL, instead of skipping the
			// image for that row.
			if (item.getGame() != null) {
				ImageLoader.getInstance().display(item.getGame().getCover_pic_url(), holder.cover, R.drawable.game_defult_pgcard);
			} else {
				ImageLoader.getInstance().display(null, holder.cover, R.drawable.game_defult_pgcard);
			}
			holder.gameNameView.setText(item.getCard_name() + "");
			// Type is matched by substring against localized resource text. A row counts as
			// expired when its status is 5, or when its type contains virtualBoon and isExpired is
			// true; the row then hides its card, time and password areas and dims the name.
			if ((item.getStatus() == 5)
					|| (item.getType().contains(getContext().getResources().getString(R.string.virtualBoon)) && item
							.isExpired())) {
				// 过期
				holder.expiredView.setVisibility(View.VISIBLE);
				holder.gameNameView.setTextColor(getContext().getResources().getColor(R.color.main_color_black_50));
				holder.expiredView.setText(getContext().getResources().getString(R.string.expired));
				holder.cardLayout.setVisibility(View.GONE);
				holder.timeView.setVisibility(View.GONE);
				holder.passwordLayout.setVisibility(View.GONE);
			} else if (item.getType().contains(getContext().getResources().getString(R.string.substantialBoon))
					&& item.getStatus() != 1) {
				// 实物礼包已兑换
				holder.expiredView.setVisibility(View.VISIBLE);
				// Reached by substantial-type cards whose status is neither 1 nor 5, shown as
				// exchanged with the same areas hidden as in the expired case.
				holder.gameNameView.setTextColor(getContext().getResources().getColor(R.color.main_color_black_50));
				holder.expiredView.setText(getContext().getResources().getString(R.string.exchanged));
				holder.cardLayout.setVisibility(View.GONE);
				holder.timeView.setVisibility(View.GONE);
				holder.passwordLayout.setVisibility(View.GONE);
			} else {
				// Every visibility and colour is set again because the view may be recycled from
				// an expired or exchanged row.
				holder.expiredView.setVisibility(View.GONE);
				holder.gameNameView.setTextColor(getContext().getResources().getColor(R.color.main_color_black));
				holder.cardLayout.setVisibility(View.VISIBLE);
				holder.timeView.setVisibility(View.VISIBLE);
				holder.passwordLayout.setVisibility(View.VISIBLE);

				holder.keyNumView.setText(getContext().getResources().getString(R.string.ecode));

				final String keyNo = item.getKey_no();
				final String password = item.getKey_password();

				// An empty key number hides the card area. Otherwise the button reads exchanging,
				// with progressBar1 shown, while this row's exchange runs; it reads exchange for a
				// substantial-type card and copy for any other.
				if (!TextUtils.isEmpty(keyNo)) {
					if (exchangingPosition == position) {
						holder.progressBar1.setVisibility(View.VISIBLE);
						holder.copyButton1.setText(getContext().getResources().getString(R.string.exchanging));
					} else if (item.getType().contains(getContext().getResources().getString(R.string.substantialBoon))) {
						holder.progressBar1.setVisibility(View.GONE);

						// 实物礼包根据status状态显示兑换或者已兑换
						if (item.getStatus() == 1) {
							holder.copyButton1.setText(getContext().getResources().getString(R.string.exchange));
						} else {
							holder.copyButton1.setText(getContext().getResources().getString(R.string.exchanged));
						}
					} else {
						holder.progressBar1.setVisibility(View.GONE);
						holder.copyButton1.setText(getContext().getResources().getString(R.string.copy));
					}
					holder.cardLayout.setVisibility(View.VISIBLE);
					holder.cardNumView.setText(keyNo);
					// The double-tap shows only the key when there is no password, otherwise the
					// key and password together.
					holder.cardNumView.setDoubleClickListener(new AutofitTextView
							.OnDoubleClickListener() {

						@Override
						public void onDoubleClick() {
							if (TextUtils.isEmpty(password)) {
								showNumDialog(getContext().getResources().getString(R.string.ecode),keyNo);
							}else{
								showPasswordDialog(getContext().getResources().getString(R.string.ecode), keyNo, getContext().getResources().getString(R.string.input_pass_hint), password);
							}
						}
					});
					// Substantial-type cards with status 1 get the exchange listener; every other
					// card copies its key.
					if ((item.getType().contains(getContext().getResources().getString(R.string.substantialBoon))) && item.getStatus() == 1) {
						holder.copyButton1.setOnClickListener(new ExchangeClickListener(position, item, holder));
					} else {
						holder.copyButton1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The confirmation only appears if the clipboard reads back
								// non-empty text.
								clipboard.setText(item.getKey_no());
								if(!TextUtils.isEmpty(clipboard.getText().toString())){
									showCopiedDialog();
								}
							}
						});
					}
				} else {
					holder.cardLayout.setVisibility(View.GONE);
				}

				// Mirrors the key block, with progressBar2 and copyButton2, and copies the
				// password instead of the key.
				if (!TextUtils.isEmpty(password)) {
					if (exchangingPosition == position) {
						holder.progressBar2.setVisibility(View.VISIBLE);
						holder.copyButton2.setText(getContext().getResources().getString(R.string.exchanging));
					} else if (item.getType().contains(getContext().getResources().getString(R.string.substantialBoon))) {
						holder.progressBar2.setVisibility(View.GONE);

						// 实物礼包根据status状态显示兑换或者已兑换
						if (item.getStatus() == 1) {
							holder.copyButton2.setText(getContext().getResources().getString(R.string.exchange));
						} else {
							holder.copyButton2.setText(getContext().getResources().getString(R.string.exchanged));
						}
					} else {
						holder.progressBar2.setVisibility(View.GONE);
						holder.copyButton2.setText(getContext().getResources().getString(R.string.copy));
					}
					holder.passwordLayout.setVisibility(View.VISIBLE);
					holder.cardPasswordView.setText(password);
					holder.cardPasswordView.setDoubleClickListener(new AutofitTextView
							.OnDoubleClickListener() {
						
						@Override
						public void onDoubleClick() {
							// Uses the cardNum title with both the key and the password.
							showPasswordDialog(getContext().getResources().getString(R.string.cardNum), keyNo, getContext().getResources().getString(R.string.input_pass_hint), password);
						}
					});
					if ((item.getType().contains(getContext().getResources().getString(R.string.substantialBoon))) && item.getStatus() == 1) {
						holder.copyButton2.setOnClickListener(new ExchangeClickListener(position, item, holder));
					} else {
						holder.copyButton2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								clipboard.setText(item.getKey_password());
								if(!TextUtils.isEmpty(clipboard.getText().toString())){
									showCopiedDialog();
								}
							}
						});
					}
				} else {
					holder.passwordLayout.setVisibility(View.GONE);
				}
				// Only the text before the first space is used, split on "-" into year, month and
				// day. These parts are joined with the localized year, month and day suffixes
				// after the endtime prefix. A date part with fewer than three fields throws
				// ArrayIndexOutOfBoundsException; an empty value shows noendtime instead.
				String endDateTemp = item.getEnd_time();
				if (TextUtils.isEmpty(endDateTemp)) {
					holder.timeView.setText(getContext().getResources().getString(R.string.noendtime));
				}else{
					String[] endTimeArray = endDateTemp.split(" ")[0].split("-");
					String year = endTimeArray[0];
					String year_temp = getContext().getResources().getString(R.string.year);
					String month = endTimeArray[1];
					String month_temp = getContext().getResources().getString(R.string.month);
					String day = endTimeArray[2];
					String day_temp = getContext().getResources().getString(R.string.day);
					holder.timeView.setText(getContext().getResources().getString(R.string.endtime)+ year + year_temp + month + month_temp + day + day_temp);
				}
			}
		}

		return convertView;
	}
	
	/**
	 * Removes any GiftNumBigDialog already under the same tag and shows a new one in the same
	 * transaction, which is added to the back stack so Back pops it. A trailing full-width colon
	 * is dropped from the title, e.g. "X：" becomes "X".
	 */
	private void showNumDialog(String title,String num){
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment fg = activity.getSupportFragmentManager().findFragmentByTag(GiftNumBigDialog.TAG);
        if (fg != null) {
            ft.remove(fg);
        }

        ft.addToBackStack(null);
        if (title.endsWith("：")) {
        	title= title.substring(0, title.length()-1);
		}
        GiftNumBigDialog.newInstance(title, num).show(ft, GiftNumBigDialog.TAG);
	}
	
	/**
	 * Same replace-and-show steps as showNumDialog, but it passes both title and value pairs; only
	 * the first title loses a trailing full-width colon.
	 */
	private void showPasswordDialog(String titleNum,String num,String titlePassword,String password){
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment fg = activity.getSupportFragmentManager().findFragmentByTag(GiftNumBigDialog.TAG);
        if (fg != null) {
            ft.remove(fg);
        }

        ft.addToBackStack(null);
        if (titleNum.endsWith("：")) {
        	titleNum= titleNum.substring(0, titleNum.length()-1);
		}
        GiftNumBigDialog.newInstance(titleNum, num,titlePassword,password).show(ft, GiftNumBigDialog.TAG);
	}

	/**
	 * Each call creates its own dialog and cancels it 1000 ms later through handler.
	 */
	protected void showCopiedDialog() {
		final Dialog dialog = new Dialog(getContext(), R.style.common_dialog);
		dialog.setContentView(R.layout.toast_success_dialog_black);
		dialog.show();

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				dialog.cancel();
			}
		}, 1000);
	}

	/**
	 * Captures the row position, card and holder at bind time for one substantial-type card's
	 * exchange.
	 */
	private class ExchangeClickListener implements View.OnClickListener {

		private int position;
		private MyCardEntity card;
		private GiftViewHolder holder;

		ExchangeClickListener(int position, MyCardEntity card, GiftViewHolder holder) {
			this.position = position;
			this.card = card;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// A tap while any exchange runs only shows the nowarry toast, so these listeners never
			// start a second QueryExchangeTask while exchangingPosition is set.
			if (exchangingPosition != -1) {
				Toaster.showNetworkFailTextToast(getContext(), getContext().getString(R.string.nowarry));
			} else {
				// The buttons are disabled first so repeated taps on this row start nothing.
				// exchangingPosition is then set and the list refreshed, so getView draws the
				// exchanging state before the task executes.
				holder.copyButton1.setClickable(false);
				holder.copyButton2.setClickable(false);
				exchangingPosition = position;
				QueryExchangeTask task = new QueryExchangeTask(getContext());
				task.setListener(new QueryExchangeTask.OnQueryFinishedListener() {

					@Override
					public void onQueryFinished(ExchangeInfo info) {
						// The buttons, the guard and the row display are restored whatever the
						// result; info is not read here.
						holder.copyButton1.setClickable(true);
						holder.copyButton2.setClickable(true);
						exchangingPosition = -1;
						notifyDataSetChanged();
					}
				});
				notifyDataSetChanged();
				// The card's key number is the task's only input.
				task.execute(card.getKey_no());
			}
		}
	}

	/**
	 * Looks up every row view once, when the row is inflated; getView then reuses it through the
	 * view tag.
	 */
	class GiftViewHolder {

		private ScaleAllImageView cover;// 礼包图标
		private AutofitTextView cardNumView;// 卡号
		private AutofitTextView cardPasswordView;// 卡密码
		private TextView copyButton1;// 复制按钮
		private TextView copyButton2;// 复制按钮
		private TextView gameNameView;// 礼包名称
		private TextView expiredView;// 过期提醒
		private TextView timeView;// 截止时间
		private TextView keyNumView;// key
		private LinearLayout cardLayout;
		private LinearLayout passwordLayout;
		private AutoAnimImageView progressBar1;// 进度条1
		private AutoAnimImageView progressBar2;// 进度条2

		public GiftViewHolder(View view) {
			cover = (ScaleAllImageView) view.findViewById(R.id.circularImag);
			cardNumView = (AutofitTextView) view.findViewById(R.id.cardNum);
			cardPasswordView = (AutofitTextView) view.findViewById(R.id.cardPassword);
			copyButton1 = (TextView) view.findViewById(R.id.copyBtn1);
			copyButton2 = (TextView) view.findViewById(R.id.copyBtn2);
			gameNameView = (TextView) view.findViewById(R.id.gameName);
			expiredView = (TextView) view.findViewById(R.id.expired);
			timeView = (TextView) view.findViewById(R.id.time);
			keyNumView = (TextView) view.findViewById(R.id.keyNum);
			cardLayout = (LinearLayout) view.findViewById(R.id.linearcard);
			passwordLayout = (LinearLayout) view.findViewById(R.id.linearpassword);
			progressBar1 = (AutoAnimImageView) view.findViewById(R.id.progressBar1);
			progressBar2 = (AutoAnimImageView) view.findViewById(R.id.progressBar2);
		}
	}
}
