/*
 * Subclass that wires EmailVerifyActivity to the tens_activity_email_verify layout. onCreate makes
 * its own view-change notifier current while the parent's onCreate runs, then sets the layout.
 * Every setContentView overload notifies onViewChanged, which looks up the two edit fields and two
 * buttons, attaches the send and submit click handlers, and calls bindTextWatcher. Other screens
 * open it through the nested builder, as LoginActivity does.
 */
package com.daltalix.tenstherapy.activity.loginreg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.daltalix.tenstherapy.R;

import android.os.Build;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmailVerifyActivity_ extends EmailVerifyActivity
  implements HasViews, OnViewChangedListener
{
  /**
   * Per-instance notifier through which onViewChanged is reached each time content is set.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public static EmailVerifyIntentBuilder builder(Context context)
  {
    return new EmailVerifyIntentBuilder(context);
  }

  private void init_(Bundle savedInstanceState)
  {
    // Registers with whichever notifier is current, which onCreate has just made this instance's
    // own.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // replaceNotifier returns the previous notifier so it can be put back once super.onCreate
    // finishes.
    OnViewChangedNotifier localOnViewChangedNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(localOnViewChangedNotifier);
    // The layout is set after the restore and still reaches onViewChanged, because the overrides
    // notify this instance's own field directly.
    setContentView(R.layout.tens_activity_email_verify);
  }

  @Override
  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view)
  {
    super.setContentView(view);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void onViewChanged(HasViews hasViews)
  {
    this.emailEdit = ((EditText)hasViews.internalFindViewById(R.id.etEmail));
    this.codeEdit = ((EditText)hasViews.internalFindViewById(R.id.etCode));
    this.submitButton = ((TextView)hasViews.internalFindViewById(R.id.tvSubmit));
    this.sendAgButton = ((TextView)hasViews.internalFindViewById(R.id.tvSendAg));
    // The button is looked up again so the listener is attached only when the view exists; a
    // layout without it simply gets no click wiring.
    View sendAgView = hasViews.internalFindViewById(R.id.tvSendAg);
    if (sendAgView != null)
      sendAgView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          EmailVerifyActivity_.this.onSendClick();
        }
      });
    View submitView = hasViews.internalFindViewById(R.id.tvSubmit);
    if (submitView != null)
      submitView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          EmailVerifyActivity_.this.onSubmitClick();
        }
      });
    // Runs after codeEdit is bound, since the watcher is added to that field.
    bindTextWatcher();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Older platforms do not route the back key to onBackPressed()
    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
      onBackPressed();
    return super.onKeyDown(keyCode, event);
  }

  public static class EmailVerifyIntentBuilder
  {
    private Context context_;
    private final Intent intent_;

    public EmailVerifyIntentBuilder(Context context)
    {
      this.context_ = context;
      // Explicit intent to this subclass, so the screen opens with its views bound. No extras are
      // defined for this screen.
      this.intent_ = new Intent(context, EmailVerifyActivity_.class);
    }

    public void start()
    {
      this.context_.startActivity(this.intent_);
    }
  }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a view of the wrong type fails at the typed cast in onViewChanged.
        return (T) findViewById(id);
    }
}
