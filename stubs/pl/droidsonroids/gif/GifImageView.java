// Stand-in for android-gif-drawable's GifImageView (pl.droidsonroids.gif): the served package
// plays GIFs through a native library that does not exist for this host. Here it is an ImageView
// that shows a picture file (a GIF: its first frame) as the platform decodes it.
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** uri is a file's (the app's picture cache). */
    @Override
    public void setImageURI(Uri uri) {
        setImageDrawable(Drawable.createFromPath(uri.getPath()));
    }
}
