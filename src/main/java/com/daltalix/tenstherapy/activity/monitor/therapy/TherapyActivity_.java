package com.daltalix.tenstherapy.activity.monitor.therapy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.daltalix.tenstherapy.R;

import org.a.a.a_2;

/**
 * Subclass that attaches the click handlers of TherapyActivity. The builder below starts this
 * class, not the base class.
 */
public final class TherapyActivity_
    extends TherapyActivity
    implements org.a.a.a.a, org.a.a.a.b
{

    private final org.a.a.a.c injector = new org.a.a.a.c();

    /**
     * Only registers this activity. Nothing is read from the intent.
     */
    private void init_(Bundle savedInstanceState) {
        org.a.a.a.c.a((org.a.a.a.b) this);
    }

    public static TherapyIntentBuilder builder(Context context) {
        return new TherapyIntentBuilder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This injector is installed only for super.onCreate. The previous one is put back
        // afterwards.
        org.a.a.a.c previousInjector = org.a.a.a.c.a(injector);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.a.a.a.c.a(previousInjector);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // TherapyActivity.onCreate calls setContentView(View), which resolves to the override
        // below. So the handlers are attached during super.onCreate.
        injector.a((org.a.a.a.a) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.a((org.a.a.a.a) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.a((org.a.a.a.a) this);
    }

    /**
     * Each handler is attached only if its id exists in the layout. Missing ids are skipped
     * without error. Note the mapping: imgRangeAdd calls increaseRange and imgRangeSub calls
     * decreaseRange.
     */
    @Override
    public void a(org.a.a.a.a hasViews) {
        {
            // tvStart uses startTherapy, which also clears timeUp.
            View view = hasViews.findViewById(R.id.tvStart);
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
            View view = hasViews.findViewById(R.id.imgTimeSub);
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
            View view = hasViews.findViewById(R.id.llMode4);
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
            View view = hasViews.findViewById(R.id.llMode1);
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
            View view = hasViews.findViewById(R.id.llMode2);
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
            View view = hasViews.findViewById(R.id.tvStop);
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
            View view = hasViews.findViewById(R.id.llMode5);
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
            View view = hasViews.findViewById(R.id.imgPowerOff);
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
            View view = hasViews.findViewById(R.id.imgRangeSub);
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
            View view = hasViews.findViewById(R.id.imgRangeAdd);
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
            View view = hasViews.findViewById(R.id.llMode3);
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
            View view = hasViews.findViewById(R.id.tvPause);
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
            View view = hasViews.findViewById(R.id.imgTimeAdd);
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
        // The back key goes to onBackPressed only when a_2.a() is below 5, and only on the first
        // press, not on auto-repeats. super.onKeyDown runs in every case.
        if ((a_2.a() <5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    public static class TherapyIntentBuilder {

        private final Intent intent;
        private Context context;

        public TherapyIntentBuilder(Context context) {
            this.context = context;
            // The builder adds no extras.
            intent = new Intent(context, TherapyActivity_.class);
        }

        public void start() {
            context.startActivity(intent);
        }

    }

}
