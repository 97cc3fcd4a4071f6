/*
 * Subclass that binds InputPwdActivity to the tens_activity_pwd_input layout and supplies the
 * optional email extra. Extras are read in init_ before the parent's onCreate, and again whenever
 * setIntent replaces the intent. setContentView triggers onViewChanged, which binds the fields,
 * wires the submit click and then calls lockEmail. The nested builder stores the email under the
 * same key that injectExtras_ reads.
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

public final class InputPwdActivity_ extends InputPwdActivity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public static InputPwdIntentBuilder builder(Context context)
  {
    return new InputPwdIntentBuilder(context);
  }

  private void init_(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Runs before super.onCreate, so email is already set for anything the base class does during
    // creation.
    injectExtras_();
  }

  private void injectExtras_()
  {
    // With no extras, or no "email" key, the field keeps its current value (null on a fresh
    // instance), which leaves the screen in registration mode.
    Bundle extras_ = getIntent().getExtras();
    if (extras_ != null)
      if (extras_.containsKey("email"))
        this.email = extras_.getString("email");
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Makes this instance's notifier current for the parent's onCreate and restores the previous
    // one afterwards.
    OnViewChangedNotifier localOnViewChangedNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(localOnViewChangedNotifier);
    setContentView(R.layout.tens_activity_pwd_input);
  }

  @Override
  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    // Each setContentView variant notifies, so replacing the content rebinds the fields and the
    // click listener.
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
    // Keeps email in step with a replacement intent.
    injectExtras_();
  }

  @Override
  public void onViewChanged(HasViews hasViews)
  {
    this.emailEdit = ((EditText)hasViews.internalFindViewById(R.id.etEmail));
    this.pwdEdit = ((EditText)hasViews.internalFindViewById(R.id.etPwd));
    this.pwdAgEdit = ((EditText)hasViews.internalFindViewById(R.id.etPwdAg));
    this.submitButton = ((TextView)hasViews.internalFindViewById(R.id.tvSubmit));
    View submitView = hasViews.internalFindViewById(R.id.tvSubmit);
    if (submitView != null)
      submitView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          InputPwdActivity_.this.onSubmit();
        }
      });
    // Called last because it needs emailEdit bound and email already injected.
    lockEmail();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Older platforms do not route the back key to onBackPressed()
    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
      onBackPressed();
    return super.onKeyDown(keyCode, event);
  }

  public static class InputPwdIntentBuilder
  {
    private Context context_;
    private final Intent intent_;

    public InputPwdIntentBuilder(Context context)
    {
      this.context_ = context;
      this.intent_ = new Intent(context, InputPwdActivity_.class);
    }

    public InputPwdIntentBuilder putEmail(String email)
    {
      // The "email" key is the one injectExtras_ looks up.
      this.intent_.putExtra("email", email);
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
