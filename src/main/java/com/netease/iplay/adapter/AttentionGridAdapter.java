/*
 * Binds AttentionEntity items to grid cells that show a title, a cover image and a follow button
 * whose look follows a three-state value supplied by a pluggable listener. Tapping a cover opens
 * the game detail screen with the game's id and mobile flag. Tapping the button hands the item to
 * the listener's attend and draws the state it returns. Click handlers are created once per
 * inflated cell and find their item through a position tag that every bind rewrites. getView reads
 * the state from the listener with no null check, so a listener has to be set before the first
 * cell is drawn.
 */
package com.netease.iplay.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.iplay.GameDetailActivity2_;
import com.netease.iplay.R;
import com.netease.iplay.entity.AttentionEntity;
import com.netease.iplay.util.image.ImageLoader;

public class AttentionGridAdapter extends ArrayAdapter<AttentionEntity>{
	
	/**
	 * States: -1 not followed, 0 request pending, 1 followed.
	 */
	public interface AttentionActionListener {
		/**
		 * Returns the state to show right after the tap, while getAttentionState gives the state
		 * to draw whenever a cell is bound; both use the -1, 0, 1 values above.
		 */
		public int attend(AttentionEntity entity, View view);
		public int getAttentionState(AttentionEntity entity);
	}
	
	/**
	 * Caches a cell's child views and is stored as the cell's tag, so recycled cells skip the
	 * findViewById lookups.
	 */
	public static class GridViewHolder {
		TextView titleView;
		ImageView coverView;
		View buttonArea;
		View progressArea;
		ImageView buttonView;
	}
	
	/**
	 * Only the button handler checks this for null; getView calls it unconditionally.
	 */
	private AttentionActionListener actionListener;
	
	public AttentionGridAdapter(Context context) {
		// Resource id 0 is passed because getView inflates its own layout and never uses the
		// default one.
		super(context, 0);
	}
	
	public void setActionListener(AttentionActionListener listener) {
		this.actionListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridViewHolder holder;
		if (convertView == null) {
			holder = new GridViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_games_grid_item, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.gameTitleText);
			holder.coverView = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.buttonArea = convertView.findViewById(R.id.buttonArea);
			holder.progressArea = convertView.findViewById(R.id.progressBarArea);
			holder.buttonView = (ImageView) convertView.findViewById(R.id.button1);
			
			holder.coverView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag holds the position of the latest bind, not the position at
					// inflation, so a recycled cell opens the game it shows now.
					int pos = (Integer) v.getTag();
					AttentionEntity entity = getItem(pos);
					getContext().startActivity(new Intent(getContext(), GameDetailActivity2_.class)
							.putExtra("GAME_ID" , entity.getId())
							.putExtra("IS_MOBILE_GAME" , entity.getIs_mobile_game()));
				}
			});
			
			holder.buttonArea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no listener a tap does nothing.
					if(actionListener != null) {
						int pos = (Integer) v.getTag();
						AttentionEntity entity = getItem(pos);
						int state = actionListener.attend(entity, v);
						
						// The lookups run under the tapped button area, so the layout must nest
						// button1 and progressBarArea inside buttonArea.
						ImageView imageView = (ImageView) v.findViewById(R.id.button1);
						View progressArea = v.findViewById(R.id.progressBarArea);
						
						// Any value other than -1, 0 or 1 leaves the button as it was.
						switch (state) {
                            case 1:
                                progressArea.setVisibility(View.GONE);
                                imageView.setVisibility(View.VISIBLE);
                                imageView.setImageResource(R.drawable.add_pgre_yes);
                                break;
							case -1:
								progressArea.setVisibility(View.GONE);
								imageView.setVisibility(View.VISIBLE);
								imageView.setImageResource(R.drawable.add2__pgrecommend);
								break;
							case 0:
								progressArea.setVisibility(View.VISIBLE);
								imageView.setVisibility(View.GONE);
								break;
                            default:
                        }
					}
				}
			});
			
			convertView.setTag(holder);
		} else {
			holder = (GridViewHolder) convertView.getTag();
		}
		
		AttentionEntity entity = getItem(position);
		
		holder.titleView.setText(entity.getName());
        ImageLoader.getInstance().display(entity.getCover_pic_url(),holder.coverView,R.drawable.defult_game180);
		
		// Worked case: state 0 shows the progress area and hides the button image; 1 and -1 hide
		// progress and show the followed or follow image.
		switch (actionListener.getAttentionState(entity)) {
            case 1:
                holder.progressArea.setVisibility(View.GONE);
                holder.buttonView.setVisibility(View.VISIBLE);
                holder.buttonView.setImageResource(R.drawable.add_pgre_yes);
                break;
			case -1:
				holder.progressArea.setVisibility(View.GONE);
				holder.buttonView.setVisibility(View.VISIBLE);
				holder.buttonView.setImageResource(R.drawable.add2__pgrecommend);
				break;
			case 0:
				holder.progressArea.setVisibility(View.VISIBLE);
				holder.buttonView.setVisibility(View.GONE);
				break;
            default:
        }
		
		// Rewritten on every bind, including recycled cells, so both click handlers resolve the
		// item at this position.
		holder.coverView.setTag(position);
		holder.buttonArea.setTag(position);
		
		return convertView;
	}
}
