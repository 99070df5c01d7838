/*
 * Binds a list of MyCardEntity items to list rows, inflating one row layout per item and reusing
 * it through a ViewHolder kept as the row's tag. For each card that has not expired, getView fills
 * in the cover, name, key, password and end-time text, and wires up double-clicks and copy
 * buttons. A double-click opens a GiftNumBigDialog through showNumDialog or showPasswordDialog. A
 * copy puts the text on the system clipboard and calls showCopiedDialog, which shows a short
 * confirmation that the shared handler closes after one second. Expired cards hide the key,
 * password and time sections.
 */
package com.netease.iplay.boon.adapter;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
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
import com.netease.iplay.boon.entity.MyCardEntity;
import com.netease.iplay.dialog.GiftNumBigDialog;
import com.netease.iplay.entity.GameEntity;
import com.netease.iplay.util.image.ImageLoader;
import com.netease.iplay.widget.ScaleAllImageView;
import com.netease.iplay.widget.autofittextview.AutofitTextView;
import com.netease.iplay.widget.autofittextview.AutofitTextView.OnDoubleClickListener;

public class MyCardAdapter extends ArrayAdapter<MyCardEntity> {
    /**
     * Holds the row being bound and is reassigned at the start of every getView call, so it only
     * means something within that call.
     */
    private ViewHolder holder = null;
    /**
     * Needed for its support FragmentManager when showing dialogs, which getContext alone does not
     * provide.
     */
    FragmentActivity activity;
    /**
     * Fetched once in the constructor and shared by every row's copy buttons.
     */
    private ClipboardManager clipboard;

    public MyCardAdapter(FragmentActivity activity) {
        // The 0 resource id is never inflated, because getView is overridden and inflates its own
        // layout.
        super(activity, 0);
        this.activity = activity;
        clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no row to recycle, so a new row is inflated and every
        // child is looked up once and saved in the tag; otherwise the saved lookups are reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.item_gift_package_list, null);
            holder.cover = (ScaleAllImageView) convertView.findViewById(R.id.circularImag);
            holder.cardNumView = (AutofitTextView) convertView.findViewById(R.id.cardNum);
            holder.cardPasswordView = (AutofitTextView) convertView.findViewById(R.id.cardPassword);
            holder.copyButton1 = (TextView) convertView.findViewById(R.id.copyBtn1);
            holder.copyButton2 = (TextView) convertView.findViewById(R.id.copyBtn2);
            holder.gameNameView = (TextView) convertView.findViewById(R.id.gameName);
            holder.expiredView = (TextView) convertView.findViewById(R.id.expired);
            holder.keyNumView = (TextView) convertView.findViewById(R.id.keyNum);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.cardLayout = (LinearLayout) convertView.findViewById(R.id.linearcard);
            holder.passwordLayout = (LinearLayout) convertView.findViewById(R.id.linearpassword);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind, so new and recycled rows alike stretch the cover to fill the view.
        holder.cover.setScaleType(ImageView.ScaleType.FIT_XY);
        final MyCardEntity item = getItem(position);
        // A null item leaves the row exactly as its previous binding set it.
        if (item != null) {
            GameEntity game = item.getGame();
            // Without a game, the row shows the default cover and the card name alone.
            if (game != null) {
                ImageLoader.getInstance().display(item.getGame().getCover_pic_url(), holder.cover, R.drawable.game_defult_pgcard);
                holder.gameNameView.setText(game.getName() + " " +
                        item.getCard_name());
            } else {
                ImageLoader.getInstance().display(null, holder.cover, R.drawable.game_defult_pgcard);
                holder.gameNameView.setText(item.getCard_name());
            }
            // Each visibility and color is set in both branches because a recycled row may carry
            // the opposite state from its last item.
            if (item.isExpired()) {
                holder.expiredView.setVisibility(View.VISIBLE);
                holder.gameNameView.setTextColor(getContext().getResources().getColor(R.color.main_color_black_50));
                holder.expiredView.setText(getContext().getResources().getString(R.string.expired));
                holder.cardLayout.setVisibility(View.GONE);
                holder.timeView.setVisibility(View.GONE);
                holder.passwordLayout.setVisibility(View.GONE);
            } else {
                holder.expiredView.setVisibility(View.GONE);

                holder.gameNameView.setTextColor(getContext().getResources().getColor(R.color.main_color_black));
                holder.cardLayout.setVisibility(View.VISIBLE);
                holder.timeView.setVisibility(View.VISIBLE);
                holder.passwordLayout.setVisibility(View.VISIBLE);
                holder.keyNumView.setText(getContext().getResources().getString(R.string.keycode));
                // Captured as finals so the listeners created below keep this item's values.
                final String keyNo = item.getKey_no();
                final String password = item.getKey_password();
                // Refines the blanket VISIBLE set above: an empty or null key hides the card
                // section again.
                if (!TextUtils.isEmpty(keyNo)) {
                    holder.cardLayout.setVisibility(View.VISIBLE);
                    holder.cardNumView.setText(keyNo);
                    holder.cardNumView.setDoubleClickListener(new OnDoubleClickListener() {
                        @Override
                        public void onDoubleClick() {
                            // With no password the dialog shows the key alone; otherwise it shows
                            // both key and password, each under its own title.
                            if (TextUtils.isEmpty(password)) {
                                showNumDialog(getContext().getResources().getString(R.string.cardNum), keyNo);
                            } else {
                                showPasswordDialog(getContext().getResources().getString(R.string.cardNum)
                                        , keyNo
                                        , getContext().getResources().getString(R.string.input_pass_hint)
                                        , password);
                            }
                        }
                    });
                    holder.copyButton1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clipboard.setText(item.getKey_no());
                            // The confirmation appears only when the text read back from the
                            // clipboard is non-empty.
                            if (!TextUtils.isEmpty(clipboard.getText().toString())) {
                                showCopiedDialog();
                            }
                        }
                    });
                } else {
                    holder.cardLayout.setVisibility(View.GONE);
                }
                // Same pattern as the key: the password section shows only for a non-empty
                // password, and its double-click always opens the two-field dialog.
                if (!TextUtils.isEmpty(password)) {
                    holder.passwordLayout.setVisibility(View.VISIBLE);
                    holder.cardPasswordView.setText(password);
                    holder.cardPasswordView.setDoubleClickListener(new OnDoubleClickListener() {
                        @Override
                        public void onDoubleClick() {
                            showPasswordDialog(getContext().getResources().getString(R.string.cardNum)
                                    , keyNo
                                    , getContext().getResources().getString(R.string.input_pass_hint)
                                    , password);
                        }
                    });
                    holder.copyButton2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clipboard.setText(item.getKey_password());
                            if (!TextUtils.isEmpty(clipboard.getText().toString())) {
                                showCopiedDialog();
                            }
                        }
                    });
                } else {
                    holder.passwordLayout.setVisibility(View.GONE);
                }

                String endTime = item.getEnd_time();
                // A null or empty end time shows the no-end-time text instead of a date.
                if (TextUtils.isEmpty(endTime) || endTime == null) {
                    holder.timeView.setText(getContext().getResources().getString(R.string.noendtime));

                } else {
                    // Keeps the text before the first space and splits it on dashes, expecting
                    // year, month and day as the first three parts; a value shaped like
                    // year-month-day followed by a time gives parts 0, 1 and 2, each followed by
                    // its year, month or day label.
                    String[] date = endTime.split(" ")[0].split("-");
                    holder.timeView.setText(getContext().getResources().getString(R.string.endtime)
                            + date[0] + getContext().getResources().getString(R.string.year)
                            + date[1] + getContext().getResources().getString(R.string.month)
                            + date[2] + getContext().getResources().getString(R.string.day));
                }
            }
        }

        return convertView;
    }

    /**
     * Shows a one-field GiftNumBigDialog; any dialog already under the same tag is removed in the
     * same transaction, and adding to the back stack lets the back key undo the show.
     */
    private void showNumDialog(String title, String info) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(GiftNumBigDialog.TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        DialogFragment newFragment;
        // A trailing full-width colon is dropped from the title, so a five-character title ending
        // in it becomes its first four characters.
        if (title.endsWith("：")) {
            title = title.substring(0, title.length() - 1);
        }
        newFragment = GiftNumBigDialog.newInstance(title, info);
        newFragment.show(ft, GiftNumBigDialog.TAG);
    }

    /**
     * Same steps as showNumDialog, but the dialog also gets a second title and value; only the
     * first title has its trailing colon stripped.
     */
    private void showPasswordDialog(String title, String info, String title2, String info2) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(GiftNumBigDialog.TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        DialogFragment newFragment;
        if (title.endsWith("：")) {
            title = title.substring(0, title.length() - 1);
        }
        newFragment = GiftNumBigDialog.newInstance(title, info, title2, info2);
        newFragment.show(ft, GiftNumBigDialog.TAG);
    }

    /**
     * Created along with the adapter, so it posts to the looper of the thread that built the
     * adapter.
     */
    Handler handler = new Handler();

    protected void showCopiedDialog() {
        // A fresh Dialog is built on each call, and each one schedules its own cancel.
        final Dialog dialog = new Dialog(getContext(), R.style.common_dialog);
        dialog.setContentView(R.layout.toast_success_dialog_black);
        dialog.show();
        // popup disappears after 1s
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                dialog.cancel();
            }
        }, 1000);
    }

    /**
     * Caches the child views of one row so recycled rows skip repeated findViewById lookups.
     */
    class ViewHolder {
        private TextView gameNameView, expiredView, keyNumView, timeView,
                copyButton1,copyButton2;
        private AutofitTextView cardNumView,cardPasswordView;
        private ScaleAllImageView cover;
        private LinearLayout cardLayout,passwordLayout;
    }
}
