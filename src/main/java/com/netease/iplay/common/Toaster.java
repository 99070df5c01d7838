/*
 * Shows custom-layout toasts: each method inflates a layout, fills its text, sets a position and a
 * duration, and shows it. Every method except showSuccessDialogToast reuses one static Toast built
 * from the application context, so each call replaces the view, gravity and duration left on it by
 * the previous call.
 */
package com.netease.iplay.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.iplay.R;
import com.netease.iplay.constants.Tasks;
import com.netease.iplay.util.DensityUtil;

public class Toaster {
	
    /**
     * Zero equals Toast.LENGTH_SHORT; the duration-based, network-fail, credit and dialog variants
     * use it, while showSuccessToast and showFailToast always use LENGTH_LONG.
     */
    public static int defaultDuration=0;
    public static int secondaryDuration=0;
    
    public static void showSuccessToast(Context context,String msg){    
        LayoutInflater layoutIn = LayoutInflater.from(context);  
        View view= layoutIn.inflate(R.layout.toast_success_dialog_black, null);  
        TextView text=(TextView)view.findViewById(R.id.msgText);
        text.setText(msg);
        toast.setView(view);  
        toast.setGravity(Gravity.CENTER, 0, 0);  
        toast.setDuration(Toast.LENGTH_LONG);  
        toast.show();  
    }

    public static void showFailToast(Context context,String msg){  
        LayoutInflater layoutIn = LayoutInflater.from(context);  
        View view= layoutIn.inflate(R.layout.toast_fail_network, null);  
        TextView text=(TextView)view.findViewById(R.id.textErrmsg);
        text.setText(msg);
        toast.setView(view);  
        // Anchored to the bottom and raised by 172 raw pixels, unlike the density-scaled offset in
        // showCreditToast.
        toast.setGravity(Gravity.BOTTOM, 0, 172);
        toast.setDuration(Toast.LENGTH_LONG);  
        toast.show();  
    }

    public static void showSuccessToastWithDuration(Context context,String msg){    
        LayoutInflater layoutIn = LayoutInflater.from(context);  
        View view= layoutIn.inflate(R.layout.toast_success_dialog_black, null);  
        TextView text=(TextView)view.findViewById(R.id.msgText);
        text.setText(msg);
        toast.setView(view);  
        toast.setGravity(Gravity.CENTER, 0, 0);  
        toast.setDuration(defaultDuration);  
        toast.show();  
    }
    
    public static void showNetworkFailToast(Context context){    
        LayoutInflater layoutIn = LayoutInflater.from(context);  
        // Keeps the layout's own error text, because nothing is written into it.
        View view= layoutIn.inflate(R.layout.toast_fail_network, null);  
        toast.setView(view);  
        toast.setGravity(Gravity.CENTER, 0, 0);  
        toast.setDuration(defaultDuration);  
        toast.show();  
    }
    
    public static void showNetworkFailTextToast(Context context,String text){    
        LayoutInflater layoutIn = LayoutInflater.from(context);  
        View view= layoutIn.inflate(R.layout.toast_fail_network, null);  
        TextView textView=(TextView)view.findViewById(R.id.textErrmsg);
        textView.setText(text);
        toast.setView(view);  
        toast.setGravity(Gravity.CENTER, 0, 0);  
        toast.setDuration(defaultDuration);  
        toast.show();  
    }

    public static void showCreditToast(Context context, Tasks task) {
        LayoutInflater layoutIn = LayoutInflater.from(context);
        View view = layoutIn.inflate(R.layout.toast_credit_add_success, null);

        TextView msg = (TextView) view.findViewById(R.id.msgText);
        TextView win = (TextView) view.findViewById(R.id.winText);
        TextView tv = (TextView) view.findViewById(R.id.textView1);

        // A positive reward shows the reward label and "+N" on the reward background, so act 5
        // shows "+5". Zero or less shows the finished label and the success background, and leaves
        // the count text as the layout has it.
        if (task.getAct() > 0) {
            tv.setText(context.getString(R.string.jiangli));
            win.setText("+"+task.getAct());
            win.setBackgroundResource(R.drawable.rec5__pgmy);
        } else {
            tv.setText(context.getString(R.string.finish));
            win.setBackgroundResource(R.drawable.succed_pgmy);
        }
        msg.setText(task.getMsg());

		toast.setView(view);
		// 73 dp converted to pixels, so the gap above the bottom edge scales with screen density.
		int offset = DensityUtil.dpToPx(context, 73.0F);
        toast.setGravity(Gravity.BOTTOM, 0, offset);
		toast.setDuration(defaultDuration);
		toast.show();
	}

    /**
     * Created when the class initialises, so MyApplication's instance must exist before Toaster is
     * first used. Although it is declared after the methods, it is initialised before any static
     * method can run.
     */
    private static final Toast toast = Toast.makeText(MyApplication
            .getInstance().getApplicationContext(), "", Toast.LENGTH_LONG);

    public static void showSuccessDialogToast(Context context, String msg) {
        LayoutInflater layoutIn = LayoutInflater.from(context);
        View view = layoutIn.inflate(
                R.layout.toast_success_dialog_black, null);
        TextView text = (TextView) view.findViewById(R.id.msgText);
        text.setText(msg);
        // A fresh Toast tied to the caller's context, shadowing the shared field, so these
        // settings neither replace nor get replaced by those of the shared toast.
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(defaultDuration);
        toast.show();
    }
}
