package com.melsaro.app3arabilib.views.activties;

import android.os.Bundle;

/**
 * The A3 app tutorial activity
 */
public abstract class A3TutorialActivity extends A3Activity implements StartupRouter {
    //<editor-fold desc="Protected members">
    protected boolean canBeClosed; // this field controls whether the tutorial can be closed with back
    //</editor-fold>


    //<editor-fold desc="Overriding methods">
    // back is allowed only when the tutorial can be closed
    @Override
    protected boolean canGoBack() {
        // Read from the intent in onCreate; back presses are ignored when false.
        return canBeClosed;
    }


    // gets the layout id of the activity
    protected abstract int getLayoutId();
    //</editor-fold>


    //<editor-fold desc="Activity life cycle">
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set the main layout
        setContentView(getLayoutId());

        // closable by default
        canBeClosed = getIntent().getBooleanExtra("CanBeClosed", true);
    }
    //</editor-fold>
}
