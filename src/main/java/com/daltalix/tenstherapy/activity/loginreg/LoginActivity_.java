/*
 * Binds LoginActivity to its layout and supplies resetPwd from intent extras. Extras are read in
 * init_ before the parent's onCreate and again in the setIntent override.
 * LoginActivity.onNewIntent relies on that override so that resetPwd reflects the newest intent.
 * Setting the layout notifies onViewChanged, which binds the email, password and parent-layout
 * fields, wires the three click handlers, and only then calls initViews.
 */
package com.daltalix.tenstherapy.activity.loginreg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.daltalix.tenstherapy.R;

import android.os.Build;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the login layout. tvLogin calls onLoginClick, tvForget calls onForgetClick and tvReg
 * calls onRegisterClick. Start it through builder() so the resetPwd key matches.
 */
public final class LoginActivity_ extends LoginActivity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public static LoginIntentBuilder builder(Context context)
  {
    return new LoginIntentBuilder(context);
  }

  private void init_(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Reads extras before any of the parent's creation code runs.
    injectExtras_();
  }

  private void injectExtras_()
  {
    Bundle extras_ = getIntent().getExtras();
    // Only a present key assigns a value; otherwise resetPwd stays as it was, which is null on a
    // fresh instance.
    if (extras_ != null)
      if (extras_.containsKey("resetPwd"))
        this.resetPwd = extras_.getString("resetPwd");
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Makes this instance's notifier current while super.onCreate runs, then restores the prior
    // one.
    OnViewChangedNotifier localOnViewChangedNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(localOnViewChangedNotifier);
    // Setting the layout triggers onViewChanged after the parent has already been created.
    setContentView(R.layout.tens_activity_login);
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
  public void setIntent(Intent newIntent)
  {
    super.setIntent(newIntent);
    // Re-reads resetPwd from the new intent as soon as it is stored.
    injectExtras_();
  }

  @Override
  public void onViewChanged(HasViews hasViews)
  {
    this.emailEdit = ((EditText)hasViews.internalFindViewById(R.id.etEmail));
    // Bound from mParentLayout and passed to bindTitleBar in initViews.
    this.modeLayout = ((LinearLayout)hasViews.internalFindViewById(R.id.mParentLayout));
    this.pwdEdit = ((EditText)hasViews.internalFindViewById(R.id.etPwd));
    View loginView = hasViews.internalFindViewById(R.id.tvLogin);
    if (loginView != null)
      loginView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          LoginActivity_.this.onLoginClick();
        }
      });
    View forgetView = hasViews.internalFindViewById(R.id.tvForget);
    if (forgetView != null)
      forgetView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          LoginActivity_.this.onForgetClick();
        }
      });
    View regView = hasViews.internalFindViewById(R.id.tvReg);
    if (regView != null)
      regView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          LoginActivity_.this.onRegisterClick();
        }
      });
    // Runs after all bindings, since it dereferences modeLayout and emailEdit.
    initViews();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Older platforms do not route the back key to onBackPressed()
    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
      onBackPressed();
    return super.onKeyDown(keyCode, event);
  }

  public static class LoginIntentBuilder
  {
    private Context context_;
    private final Intent intent_;

    public LoginIntentBuilder(Context context)
    {
      this.context_ = context;
      // Targets the subclass so the started screen gets its views and extras bound.
      this.intent_ = new Intent(context, LoginActivity_.class);
    }

    public LoginIntentBuilder putResetPwd(String resetPwd)
    {
      // Stored under "resetPwd", the key injectExtras_ reads. InputPwdActivity passes the password
      // string returned by the reset call here.
      this.intent_.putExtra("resetPwd", resetPwd);
      return this;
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
