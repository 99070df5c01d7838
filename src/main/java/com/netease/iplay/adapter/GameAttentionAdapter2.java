/*
 * Lists games with a title, a cover and a follow toggle, and also implements the grid listener
 * interface, so it tracks follow state itself. Two collections hold that state: attentionList,
 * passed in from outside, holds followed games, and pendingEntities holds games whose follow
 * request is still running. A tap runs FollowTask to follow or unfollow, depending on whether
 * attentionList contains the game. Its result updates attentionList, redraws the tapped button if
 * it still shows that game, clears the pending mark and triggers a rebind of every row through
 * getAttentionState. setAttentionList must be called before any row is bound or tapped, because
 * both paths read the list with no null check.
 */
package com.netease.iplay.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.analytics.Analytics;
import com.netease.iplay.GameDetailActivity2_;
import com.netease.iplay.R;
import com.netease.iplay.api.ApiResult;
import com.netease.iplay.common.Toaster;
import com.netease.iplay.dialog.AlertDialogImpl;
import com.netease.iplay.entity.AttentionEntity;
import com.netease.iplay.task.FollowTask;
import com.netease.iplay.util.NetworkUtils;
import com.netease.iplay.util.image.ImageLoader;
import com.netease.iplay.leaf.lib.util.AdapterUtil;
import com.netease.iplay.widget.ScaleAllImageView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GameAttentionAdapter2 extends ArrayAdapter<AttentionEntity> implements AttentionGridAdapter.AttentionActionListener{

	/**
	 * Stored by reference, so the adds and removes in the result handler change the list the
	 * caller passed in.
	 */
	private List<AttentionEntity> attentionList;
	private Context context;

    /**
     * Membership is checked with AttentionEntity's equals and hashCode; while a game is in here,
     * getAttentionState reports 0 for it.
     */
    private Set<AttentionEntity> pendingEntities = new HashSet<>();

    public GameAttentionAdapter2(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    public int attend(final AttentionEntity smallgame, final View view) {
        // A repeat tap while a request for the same game is running starts nothing.
        if (!pendingEntities.contains(smallgame)) {
            pendingEntities.add(smallgame);
			// Captured before the request starts, so the result handler knows the direction even
			// if attentionList changes in the meantime.
			final boolean followNow = !attentionList.contains(smallgame);
            new FollowTask(getContext(), smallgame, followNow) {
				@Override
				protected void onPostExecute(ApiResult result) {
					handleResult(result);
				}
                
                protected void handleResult(ApiResult result) {
                    // Code 0 applies the change to attentionList; every other code leaves the list
                    // as it was.
                    switch (result.code) {
                        case 0:
                            if (followNow) {
                                attentionList.add(smallgame);
                                updateButton(view, 1);
                            } else {
                                attentionList.remove(smallgame);
                                updateButton(view, -1);
                            }

                            break;
                        // Shows the dialog and resets the button to the unfollowed look;
                        // attentionList is not touched.
                        case 2001:
							new AlertDialogImpl.AlertBuilder((FragmentActivity) GameAttentionAdapter2.this.getContext())
							.setTitle("你可前往“我的游戏”进行管理")
							.setMessage("最多关注10个游戏")
							.setPositiveButton(
									"确定",
							new AlertDialogImpl.PrimaryClickListener() {
								@Override
								public void onClick2(AlertDialogImpl dialog) {
									dialog.dismiss();
								}
							}).show();
                            updateButton(view, -1);
                            break;
                        default:
                            // Any other code shows the server message and puts the button back to
                            // the state it had before the tap.
                            Toaster.showNetworkFailTextToast(GameAttentionAdapter2.this.getContext(), result.getMsg());
                            if(followNow) {
                            	updateButton(view, -1);
                            } else {
                            	updateButton(view, 1);
                            }
                    }

                    // Removed on every path so the entity can be tapped again; the rows are
                    // bound again from the new state, wherever the entity's row is now.
                    pendingEntities.remove(smallgame);
                    notifyDataSetChanged();
                }

                // Looks up children under the given view, which must contain att, att_img,
                // att_text and progressBarArea. A view recycled for another entity is left alone.
                private void updateButton(View buttonView, int state) {
                	// getPosition returns -1 for a game no longer in the adapter, which never
                	// equals a tag, so such a result only reaches the rows through
                	// notifyDataSetChanged.
                	if (getPosition(smallgame) != (Integer) buttonView.getTag()) return;
                	LinearLayout attLayout = (LinearLayout) buttonView.findViewById(R.id.att);
			    	ImageView attImg = (ImageView) buttonView.findViewById(R.id.att_img);
                    TextView attText = (TextView) buttonView.findViewById(R.id.att_text);
			    	View progressBarArea = buttonView.findViewById(R.id.progressBarArea);

                    switch (state) {
                        case 1:
                            progressBarArea.setVisibility(View.GONE);
							attLayout.setVisibility(View.VISIBLE);
							attLayout.setBackgroundResource(R.drawable.border_gray);
							attImg.setVisibility(View.GONE);
							attText.setText("已关注");
							attText.setTextColor(Color.parseColor("#30222222"));
                            break;
                        case -1:
                            progressBarArea.setVisibility(View.GONE);
                            attLayout.setVisibility(View.VISIBLE);
							attLayout.setBackgroundResource(R.drawable.border_red);
							attImg.setVisibility(View.VISIBLE);
							attText.setText("关注");
							attText.setTextColor(Color.parseColor("#ee4b62"));
                            break;
                        case 0:
                            progressBarArea.setVisibility(View.VISIBLE);
							attLayout.setVisibility(View.GONE);
                            break;
                        default:
                    }
                }
            }.execute();
        }
		// Returns 0 on every path, so the tap handler shows the progress state at once; the real
		// outcome is drawn later by handleResult.
		return 0;
	}

	@Override
	public int getAttentionState(AttentionEntity entity) {
		// Pending is checked first, so a game being unfollowed shows progress rather than the
		// followed look.
		if(pendingEntities.contains(entity)) {
			return 0;
		} else if (attentionList.contains(entity)) {
			return 1;
		} else {
			return -1;
		}
	}
	
	/**
	 * Swaps the rows only; attentionList and the pending set are left unchanged.
	 */
	public void replaceEntities(List<AttentionEntity> entities) {
        clear();
        AdapterUtil.addItems(this, entities);
    }

	public void setAttentionList(List<AttentionEntity> attentionList) {
		this.attentionList = attentionList;
	}

	/**
	 * Caches a row's child views and is stored as the row tag; it is the list counterpart of the
	 * grid holder, with the follow button split into layout, icon and text.
	 */
	public static class GameViewHolder {
		TextView titleView;
		ScaleAllImageView coverImage;
		LinearLayout attLayout;
		ImageView attImage;
		TextView attText;
		View buttonArea; //关注按钮
		View progressArea; //进度条
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AttentionEntity game = getItem(position);
		GameViewHolder holder;
		if (convertView == null) {
			holder = new GameViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_games_list, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.gameTitleText);
			holder.coverImage = (ScaleAllImageView) convertView.findViewById(R.id.imageView1);
            holder.coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.buttonArea = convertView.findViewById(R.id.buttonArea);
			holder.progressArea = convertView.findViewById(R.id.progressBarArea);
			holder.attLayout = (LinearLayout) convertView.findViewById(R.id.att);
			holder.attImage = (ImageView) convertView.findViewById(R.id.att_img);
			holder.attText = (TextView) convertView.findViewById(R.id.att_text);
			
			// Created once per inflated row; it finds its game through the buttonArea tag that
			// each bind rewrites.
			holder.buttonArea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytics.getTracker().trackEvent("SearchFocus");
					// Without a network the tap is still tracked, but no request starts and the
					// button keeps its look.
					if(NetworkUtils.isNetworkAvailable(context)){
						
						int pos = (Integer) v.getTag();
						AttentionEntity entity = getItem(pos);
						// attend always returns 0 here, so the case 0 branch runs and swaps the
						// button for the progress bar until the result arrives.
						int state = attend(entity, v);

						LinearLayout attLayout = (LinearLayout) v.findViewById(R.id.att);
						ImageView attImg = (ImageView) v.findViewById(R.id.att_img);
						TextView attText = (TextView) v.findViewById(R.id.att_text);
						View progressArea = v.findViewById(R.id.progressBarArea);

						switch (state) {
                            case 1:
                                progressArea.setVisibility(View.GONE);
								attLayout.setVisibility(View.VISIBLE);
								attLayout.setBackgroundResource(R.drawable.border_gray);
								attImg.setVisibility(View.GONE);
								attText.setText("已关注");
								attText.setTextColor(Color.parseColor("#30222222"));
                                break;
                            case -1:
                                progressArea.setVisibility(View.GONE);
								attLayout.setVisibility(View.VISIBLE);
								attLayout.setBackgroundResource(R.drawable.border_red);
								attImg.setVisibility(View.VISIBLE);
								attText.setText("关注");
								attText.setTextColor(Color.parseColor("#ee4b62"));
                                break;
                            case 0:
                                progressArea.setVisibility(View.VISIBLE);
								attLayout.setVisibility(View.GONE);
                                break;
                            default:
                        }
					}
				}
			});
			
			convertView.setTag(holder);
		} else {
			holder = (GameViewHolder) convertView.getTag();
		}
		
		// Set again on every bind so the listener captures this bind's position, and the whole
		// entity is sent to the detail screen as an extra.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AttentionEntity entity = getItem(position);
				getContext().startActivity(new Intent(getContext(), GameDetailActivity2_.class)
				.putExtra("GAME", entity));
			}
		});
		
		holder.titleView.setText(game.getName());
		
		// Same three looks as updateButton; a pending game shows only the progress bar, whatever
		// its followed state.
		switch (getAttentionState(game)) {
            case 1:
                holder.progressArea.setVisibility(View.GONE);
                holder.attLayout.setVisibility(View.VISIBLE);
				holder.attLayout.setBackgroundResource(R.drawable.border_gray);
				holder.attImage.setVisibility(View.GONE);
				holder.attText.setText("已关注");
				holder.attText.setTextColor(Color.parseColor("#30222222"));
                break;
			case -1:
				holder.progressArea.setVisibility(View.GONE);
				holder.attLayout.setVisibility(View.VISIBLE);
				holder.attLayout.setBackgroundResource(R.drawable.border_red);
				holder.attImage.setVisibility(View.VISIBLE);
				holder.attText.setText("关注");
				holder.attText.setTextColor(Color.parseColor("#ee4b62"));
				break;
			case 0:
				holder.progressArea.setVisibility(View.VISIBLE);
				holder.attLayout.setVisibility(View.GONE);
				break;
            default:
        }
		
		holder.coverImage.setTag(position);
		// Rewritten on every bind so the click handler and updateButton compare against the game
		// this row shows now.
		holder.buttonArea.setTag(position);

		// A null URL shows the default cover directly instead of going through the image loader.
		if(game.getCover_pic_url() != null){
			ImageLoader.getInstance().display(game.getCover_pic_url() ,holder.coverImage, R.drawable.game_defult_pgcard);
		}else{
			holder.coverImage.setImageResource(R.drawable.defult_game180);
		}
		return convertView;
	}
}
