/*
 * Adds click bindings on top of TherapyActivity. The base onCreate sets the inflated layout
 * through setContentView, and this class overrides that call. The override fires its notifier,
 * which runs onViewChanged, and onViewChanged attaches the start, stop, pause, power, mode, level
 * and time buttons to the matching base methods. TherapyIntentBuilder launches this screen with no
 * extras.
 */
package com.daltalix.tenstherapy.activity.monitor.therapy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.daltalix.tenstherapy.R;

import android.os.Build;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TherapyActivity_
    extends TherapyActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier for this instance. It receives the registration made in init_ and fires after each
     * setContentView overload.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    private void init_(Bundle savedInstanceState) {
        // Registers into whichever notifier is current at this moment, which onCreate has just
        // swapped to the injector.
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    public static TherapyIntentBuilder builder(Context context) {
        return new TherapyIntentBuilder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The injector is installed before registration, and the base onCreate runs while it is
        // current. That base method calls setContentView with the inflated view, so binding
        // happens inside it. The previous notifier is restored afterwards, and this class never
        // sets a layout itself.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload calls the base implementation first so the lookups in onViewChanged find
        // the new views.
        injector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged((HasViews) this);
    }

    /**
     * Looks up thirteen views by ID and gives each a click listener that calls one base method. A
     * view missing from the layout is simply skipped. A later setContentView repeats the lookups
     * and replaces the listeners.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        {
            // tvStart uses startTherapy, which also clears isTimeStop.
            View view = hasViews.internalFindViewById(R.id.tvStart);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        startTherapy();
                    }

                }
                );
            }
        }
        {
            // imgTimeSub and imgTimeAdd change only the panel's minute count, not the engine.
            View view = hasViews.internalFindViewById(R.id.imgTimeSub);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        decreaseTime();
                    }

                }
                );
            }
        }
        {
            // The llMode1 through llMode5 rows call selectMode1 through selectMode5, which send
            // engine modes 0 through 4 in that order.
            View view = hasViews.internalFindViewById(R.id.llMode4);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        selectMode4();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.llMode1);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        selectMode1();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.llMode2);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        selectMode2();
                    }

                }
                );
            }
        }
        {
            // tvStop resets the engine and the panel and marks the countdown stopped.
            View view = hasViews.internalFindViewById(R.id.tvStop);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        stopTherapy();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.llMode5);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        selectMode5();
                    }

                }
                );
            }
        }
        {
            // Powers the device off. The device is removed from the lists half a second later.
            View view = hasViews.internalFindViewById(R.id.imgPowerOff);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        powerOffDevice();
                    }

                }
                );
            }
        }
        {
            // imgRangeSub and imgRangeAdd lower or raise the level; both are refused while
            // charging.
            View view = hasViews.internalFindViewById(R.id.imgRangeSub);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        decreaseRange();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.imgRangeAdd);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        increaseRange();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.llMode3);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        selectMode3();
                    }

                }
                );
            }
        }
        {
            // Pause and resume share this one button, and the panel's open state decides which
            // action runs.
            View view = hasViews.internalFindViewById(R.id.tvPause);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        togglePause();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.imgTimeAdd);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        increaseTime();
                    }

                }
                );
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to onBackPressed only when Build.VERSION.SDK_INT is below 5, and only on the first
        // press, not on auto-repeats. super.onKeyDown runs in every case.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    public static class TherapyIntentBuilder {

        private final Intent intent;
        private Context context;

        /**
         * The intent targets this class, so launching through the builder always gets the button
         * bindings above.
         */
        public TherapyIntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, TherapyActivity_.class);
        }

        public void start() {
            context.startActivity(intent);
        }

    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's expected type. A mismatch fails at the caller's
        // assignment.
        return (T) findViewById(id);
    }
}
