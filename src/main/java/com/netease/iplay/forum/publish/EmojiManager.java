/*
 * Holds decoded emoji bitmaps as one shared instance, mapping each emoji key string to its tile.
 * loadEmojis must run for a type before getBitmap can find its keys or getEmojiKeys can page
 * through them. It loads tiles and keys through EmojiLoader once, keeps the lists per type and
 * fills the shared key-to-bitmap map. release recycles every cached bitmap, drops the lists and
 * clears the shared instance, so the next getInstance builds a fresh, empty manager.
 */
package com.netease.iplay.forum.publish;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class EmojiManager {

	/**
	 * Matches text of the form {:digits_digits:}, with the whole token in group 1.
	 */
	private static Pattern EMOJI_PATTERN = Pattern.compile("(\\{:\\d+_\\d+:\\})");

	public static Pattern getEmojiPattern() {
		return EMOJI_PATTERN;
	}

	private List<Bitmap> anheiBitmaps = null;
	private List<Bitmap> tuanziBitmaps = null; // 团子
    private List<Bitmap> tuanzi2Bitmaps = null;
	private List<String> anheiKeys = null;
	private List<String> tuanziKeys = null;
    private List<String> tuanzi2Keys = null;

	private HashMap<String, Bitmap> bitmapCache = null;

	private Context context;

	/**
	 * volatile so that the double-checked locking in getInstance sees a fully built instance.
	 */
	private static volatile EmojiManager instance;

	public EmojiManager(Context context) {
		this.context = context;
		bitmapCache = new HashMap<String, Bitmap>();
	}

	/**
	 * Only the first call's context is kept; later contexts are ignored until release clears the
	 * instance.
	 */
	public static EmojiManager getInstance(Context context) {
		if (instance == null) {
			synchronized (EmojiManager.class) {
				if (instance == null) {
					instance = new EmojiManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Must agree with the tile counts passed in EmojiLoader.loadBitmaps, or loadEmojis throws.
	 */
	public int getEmojiCount(int emojiType) {
		if(emojiType == 0) {
            return 36;
        } else if(emojiType == 1) {
            return 29;
        } else if(emojiType == 2) {
            return 59;
        } else {
            return 0;
        }
	}

	public void loadEmojis(int emojiType) {
		List<Bitmap> bitmaps;
		List<String> keys;
		int num;

		if (emojiType == 0) {
			bitmaps = anheiBitmaps;
			keys = anheiKeys;
			num = getEmojiCount(emojiType);
		} else if (emojiType == 1) {
			bitmaps = tuanziBitmaps;
			keys = tuanziKeys;
			num = getEmojiCount(emojiType);
		} else if(emojiType == 2) {
            bitmaps = tuanzi2Bitmaps;
            keys = tuanzi2Keys;
            num = getEmojiCount(emojiType);
        } else {
			return;
		}

		// A set already loaded is reused, so calling this again for the same type only puts the
		// same map entries again.
		if (bitmaps == null || bitmaps.size() == 0) {
			bitmaps = EmojiLoader.loadBitmaps(context, emojiType);
		}
		if (keys == null || keys.size() == 0) {
			keys = EmojiLoader.loadKeys(context, emojiType);
		}

		// Keys and tiles are paired by index, so any count mismatch, or a null list from the
		// loader, fails before the map is touched.
		if(bitmaps == null || keys == null || bitmaps.size() != keys.size()
				||  bitmaps.size() != num) {
			throw new IllegalStateException("emoji num error");
		}

		for(int i = 0; i < num; ++i) {
			// A key repeated within or across sets keeps only the last bitmap put for it.
			bitmapCache.put(keys.get(i), bitmaps.get(i));
		}

		if(emojiType == 0) {
			anheiBitmaps = bitmaps;
			anheiKeys = keys;
		} else if(emojiType == 1) {
			tuanziBitmaps = bitmaps;
			tuanziKeys = keys;
		} else if(emojiType == 2) {
            tuanzi2Bitmaps = bitmaps;
            tuanzi2Keys = keys;
        }
	}

	/**
	 * Returns an unmodifiable copy of at most num keys, starting at offset. For type 2 with 59
	 * keys, offset 48 and num 12 give end 59 and 11 keys. If the type was never loaded, or offset
	 * is out of range, the exception is caught and null is returned. An unknown type also returns
	 * null.
	 */
	public List<String> getEmojiKeys(int emojiType, int offset, int num) {
		List<String> keys = null;
		try {
			if (emojiType == 0) {
				int end = offset + num >= anheiKeys.size() ? anheiKeys.size() : offset + num;
				keys = Collections.unmodifiableList(
						new ArrayList<String>(anheiKeys.subList(offset, end)));
			} else if (emojiType == 1) {
				int end = offset + num >= tuanziKeys.size() ? tuanziKeys.size() : offset + num;
				keys = Collections.unmodifiableList(
						new ArrayList<String>(tuanziKeys.subList(offset, end)));
			} else if(emojiType == 2) {
                int end = offset + num >= tuanzi2Keys.size() ? tuanzi2Keys.size() : offset + num;
                keys = Collections.unmodifiableList(
                        new ArrayList<String>(tuanzi2Keys.subList(offset, end)));
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return keys; 
	}

	public Bitmap getBitmap(String key) {
		if (TextUtils.isEmpty(key))
			return null;
		return bitmapCache.get(key);
	}

	public void release() {
		if(bitmapCache == null)
			return;
		Set<Map.Entry<String, Bitmap>> entrys = bitmapCache.entrySet();
		Iterator<Map.Entry<String, Bitmap>> iterator = entrys.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Bitmap> entry = iterator.next();
			// Recycles through the map, which reaches every bitmap the lists hold, so the lists
			// below are only emptied.
			entry.getValue().recycle();
		}
		if(bitmapCache != null) {
			bitmapCache.clear();
		}
		if (anheiBitmaps != null) {
			anheiBitmaps.clear();
			anheiBitmaps = null;
		}
		if (anheiKeys != null) {
			anheiKeys.clear();
			anheiKeys = null;
		}

		if (tuanziBitmaps != null) {
			tuanziBitmaps.clear();
			tuanziBitmaps = null;
		}
		if (tuanziKeys != null) {
			tuanziKeys.clear();
			tuanziKeys = null;
		}

        if (tuanzi2Bitmaps != null) {
            tuanzi2Bitmaps.clear();
            tuanzi2Bitmaps = null;
        }
        if (tuanzi2Keys != null) {
            tuanzi2Keys.clear();
            tuanzi2Keys = null;
        }

		// Holders of the old reference keep an emptied manager; getInstance builds a new one.
		instance = null;
	}

}
