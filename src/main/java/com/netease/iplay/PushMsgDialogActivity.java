/*
 * Shows an incoming push message as a dialog-style activity and, when the user taps the right-hand
 * button, opens the screen the message points to. start parses the JSON, extracts the "content"
 * and "extra" objects, drops the message during quiet hours or when the settings for its type
 * forbid it, and otherwise launches this activity with the raw JSON. onCreate parses that JSON
 * again into the same fields, shows the title or text, and wires both buttons to onClick. onClick
 * routes on message type and subtype, then finishes.
 */
package com.netease.iplay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.boon.CardActivity_;
import com.netease.iplay.boon.MyBoonExchangeRecordActivity_;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.entity.ExtraEntity;
import com.netease.iplay.entity.PushMessageEntity;
import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.forum.detail.ForumThreadDetailActivity;
import com.netease.iplay.leaf.lib.util.HtmlUtil;
import com.netease.iplay.leaf.lib.util.JsonUtil;
import com.netease.iplay.news.NewsDetailActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgDialogActivity
  extends BaseActivity
  implements View.OnClickListener
{
  /**
   * Raw message JSON from the "message" extra; parseMessage turns it into pushMessage and
   * extraEntity.
   */
  private String messageJson;
  private PushMessageEntity pushMessage;
  private ExtraEntity extraEntity;
  /**
   * messageType and messageSubtype select the target screen in onClick.
   */
  private int messageType;
  private int messageSubtype;
  private TextView titleView;
  private TextView leftButton;
  private TextView rightButton;
  
  public static void start(Context context, String message)
  {
    JSONObject jsonMsg = null;
    try
    {
      jsonMsg = new JSONObject(message);
    }
    catch (JSONException e1)
    {
      // A parse failure is only logged; jsonMsg stays null and nothing is started.
      e1.printStackTrace();
    }
    if (jsonMsg != null)
    {
      PushMessageEntity pushMessage = JsonUtil.getBean(jsonMsg, "content", PushMessageEntity.class);
      ExtraEntity extraEntity = JsonUtil.getBean(jsonMsg, "extra", ExtraEntity.class);
      // A message without a "content" object is dropped silently, while "extra" may be null at
      // this point.
      if (pushMessage != null)
      {
        SimpleDateFormat ft = new SimpleDateFormat("HH:mm:ss");
        // The first two characters of the formatted time are the 24-hour hour: at 23:15:00 the
        // hour is 23 and the message is dropped, while at 06:00:00 it is 6 and the message passes.
        String time = ft.format(new Date()).substring(0, 2);
        if ((Integer.parseInt(time) >= 22) || (Integer.parseInt(time) < 6)) {
          return;
        }
        // Types 1, 3 and 4 need a signed-in user plus their own push setting, type 2 needs only
        // its setting, type 5 needs only sign-in, and any other type passes unfiltered.
        switch (pushMessage.getType())
        {
        case 1: 
          if ((!AppSettings.isLoggedIn()) || (!AppSettings.isPushPackageMessageEnabled())) {
            return;
          }
          break;
        case 2: 
          if (!AppSettings.isPushNewsMessageEnabled()) {
            return;
          }
          break;
        case 4: 
          if ((!AppSettings.isLoggedIn()) || (!AppSettings.isPushJingxuanMessageEnabled())) {
            return;
          }
          break;
        case 5: 
          if (!AppSettings.isLoggedIn()) {
            return;
          }
          break;
        case 3: 
          if ((!AppSettings.isLoggedIn()) || (!AppSettings.isPushForumMessageEnabled())) {
            return;
          }
          break;
        }
        Intent intent = new Intent(context, PushMsgDialogActivity.class);
        // The whole JSON is forwarded rather than the parsed entities, so the activity parses it
        // again.
        intent.putExtra("message", message);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
      }
    }
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.messageJson = getIntent().getStringExtra("message");
    setContentView(R.layout.activity_push_msg_dialog);
    this.titleView = ((TextView)findViewById(R.id.content));
    // A scrolling movement method lets long message text scroll inside the text view.
    this.titleView.setMovementMethod(new ScrollingMovementMethod());
    this.leftButton = ((TextView)findViewById(R.id.left));
    this.rightButton = ((TextView)findViewById(R.id.right));
    parseMessage();
    showMessage();
  }
  
  private void showMessage()
  {
    // The title is preferred, and the body text is shown only when the title is null or empty.
    if (!TextUtils.isEmpty(this.pushMessage.getTitle())) {
      this.titleView.setText(this.pushMessage.getTitle());
    } else {
      this.titleView.setText(this.pushMessage.getText());
    }
    this.leftButton.setOnClickListener(this);
    this.rightButton.setOnClickListener(this);
  }
  
  private void parseMessage()
  {
    try
    {
      JSONObject jsonMsg = new JSONObject(this.messageJson);
      
      this.pushMessage = JsonUtil.getBean(jsonMsg, "content", PushMessageEntity.class);
      this.extraEntity = JsonUtil.getBean(jsonMsg, "extra", ExtraEntity.class);
      
      this.messageType = this.pushMessage.getType();
      this.messageSubtype = this.pushMessage.getSubtype();
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      
      finish();
    }
  }
  
  @Override
  public void onClick(View v)
  {
    // Only the right button opens a target; any other click, including the left button, falls
    // through to finish.
    switch (v.getId())
    {
    case R.id.right: 
      switch (this.messageType)
      {
      // For type 2, subtype 1 opens a card detail by id, 2 opens a news article by doc id, 3 opens
      // the URL in whatever app handles ACTION_VIEW, and 4 opens a forum thread by tid; a blank
      // id, URL or tid finishes without opening anything.
      case 2: 
        switch (this.messageSubtype)
        {
        case 1: 
        {
          if (HtmlUtil.isBlank(this.pushMessage.getId()))
          {
            finish();
            return;
          }
          Intent dialogIntent = new Intent(this, CardDetailActivity2_.class);
          dialogIntent.putExtra("TERM_ID", this.pushMessage.getId());
          startActivity(dialogIntent);
          break;
        }
        case 2: 
          if (HtmlUtil.isBlank(this.pushMessage.getId()))
          {
            finish();
            return;
          }
          NewsDetailActivity.launchByDocId(this, this.pushMessage.getId());
          break;
        case 3: 
        {
          if (HtmlUtil.isBlank(this.pushMessage.getUrl()))
          {
            finish();
            return;
          }
          Intent intent = new Intent();
          intent.setAction("android.intent.action.VIEW");
          intent.setData(Uri.parse(this.pushMessage.getUrl()));
          startActivity(intent);
          break;
        }
        case 4: 
          if (!HtmlUtil.isBlank(this.pushMessage.getTid()))
          {
            ForumThreadEntity threadEntity = new ForumThreadEntity();
            threadEntity.setTid(this.pushMessage.getTid());
            Intent intent = new Intent();
            intent.setClass(this, ForumThreadDetailActivity.class);
            intent.putExtra("thread", threadEntity);
            intent.putExtra("src", true);
            startActivity(intent);
          }
          else
          {
            finish();
            return;
          }
          break;
        }
        break;
      case 1: 
        switch (this.messageSubtype)
        {
        case 1: 
          startActivity(new Intent(this, CardActivity_.class));
          // no break: subtype 1 goes on to open the boon card list as well
        case 5: 
        {
          Intent intent = new Intent(this, CardActivity_.class);
          intent.putExtra("is_boon", true);
          startActivity(intent);
          break;
        }
        // Any other subtype of type 1 opens the card detail for the message id.
        default: 
        {
          if (HtmlUtil.isBlank(this.pushMessage.getId()))
          {
            finish();
            return;
          }
          Intent dialogIntent = new Intent(this, CardDetailActivity2_.class);
          dialogIntent.putExtra("TERM_ID", this.pushMessage.getId());
          startActivity(dialogIntent);
        }
        }
        break;
      case 5: 
        // Type 5 needs no id and always opens the exchange record list.
        startActivity(new Intent(this, MyBoonExchangeRecordActivity_.class));
        break;
      case 4: 
        // Type 4 reads its doc id from the "extra" object, not from content; subtype 2 opens the
        // index tab with action "2", and other subtypes open nothing.
        switch (this.messageSubtype)
        {
        case 1: 
          if (this.extraEntity == null || HtmlUtil.isBlank(this.extraEntity.getDocId()))
          {
            finish();
            return;
          }
          NewsDetailActivity.launchByDocId(this, this.extraEntity.getDocId());
          break;
        case 2: 
          IndexTabActivity.startWithAction(this, "2");
        }
        break;
      case 3: 
        // Type 3 takes both tid and pid from "extra", so the thread screen receives the post id
        // alongside the thread.
        if (this.extraEntity == null || HtmlUtil.isBlank(this.extraEntity.getTid()))
        {
          finish();
          return;
        }
        ForumThreadEntity thread = new ForumThreadEntity();
        thread.setTid(this.extraEntity.getTid());
        Intent intent = new Intent(this, ForumThreadDetailActivity.class);
        intent.putExtra("thread", thread);
        intent.putExtra("thread_pid", this.extraEntity.getPid());
        intent.putExtra("src", true);
        startActivity(intent);
      }
      break;
    }
    // Reached after every routed launch, so the dialog closes once a target has been started.
    finish();
  }
}
