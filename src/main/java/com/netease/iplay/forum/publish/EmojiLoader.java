/*
 * Loads one of three emoji sets by type number (0, 1 or 2). It cuts a sprite sheet asset into
 * equal tiles, reads the matching key strings from string arrays, and computes how many rows of 12
 * a set fills. Any other type yields null lists or 0 rows. EmojiManager pairs tiles with keys by
 * index, so each set's tile count here must equal its key array length.
 */
package com.netease.iplay.forum.publish;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.iplay.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmojiLoader {

	public static int getRowCount(int emojiType) {
		int total;
		if(emojiType == 0) {
            total = 36;
        } else if(emojiType == 1) {
            total = 29;
        } else if(emojiType == 2) {
            total = 59;
        } else {
            return 0;
        }
        // Ceiling division by 12: type 1 has 29 emojis, and 29 / 12 = 2 with remainder 5, so the
        // result is 3 rows.
        int size = total / 12;
		if(total % 12 > 0)
			size++;
		return size;
	}
	/**
	 * 加载表情纹理
	 */
	public static List<Bitmap> loadBitmaps(Context context, int emojiType) {
		if(emojiType == 0) {
            return loadSpriteSheet(context, "anhei3.png", 120, 120, 36);
        } else if(emojiType == 1) {
            return loadSpriteSheet(context, "tuanzi.png", 120, 120, 29);
        } else if(emojiType == 2) {
            return loadSpriteSheet(context, "tuanzi2.png", 105, 105, 59);
        } else {
            return null;
        }
	}

	/**
	 * Returns the tiles in row-major order. The list is empty when the sheet's size is not a whole
	 * multiple of the tile size.
	 */
	private static List<Bitmap> loadSpriteSheet(Context context, String assetFile, int width, int height, int num) {
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		AssetManager am = context.getAssets();
		try {
			InputStream is = am.open(assetFile);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 holds no alpha channel and uses two bytes per pixel.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
			is.close();
			
			
			if(bitmap != null) {
				if(bitmap.getWidth() % width != 0 || bitmap.getHeight() % height != 0) {
					bitmap.recycle();
					return bitmaps;
				}
                // sprite sheets are laid out six emojis per row
                int ypos = -1;
				for(int idx = 0; idx < num; ++idx) {
                    // For index 7 with 120 px tiles, xpos = 1 and ypos becomes 1, so the tile is
                    // cut at (120, 120).
                    int xpos = idx % 6;
                    if(xpos == 0)
                        ypos ++;
					bitmaps.add(Bitmap.createBitmap(bitmap, xpos * width, ypos * height, width, height));
				}
				bitmap.recycle();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmaps;
	}

	/**
	 * 加载表情文字
	 */
	public static List<String> loadKeys(Context context, int emojiType) {
		if(emojiType == 0) {
            // Copied into a new ArrayList because the fixed-size list from Arrays.asList cannot be
            // cleared, and EmojiManager.release clears these lists.
            return new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.anhei3_emoji_key)));
        } else if(emojiType == 1) {
            return new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.tuanzi_emoji_key))); 
        } else if(emojiType == 2) {
            return new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.tuanzi2_emoji_key)));
        } else {
            return null;
        }
	}


	public static int dpToPx(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating in order to round: 3 dp at density 1.5 is 4.5, plus 0.5 gives
		// 5.
		return (int) (dp * scale + 0.5f);
	}
}
