// TEMPORARY: stands in for src/main/java/com/galbevel/buxue/widget/dialog/UnlockAppDialog.java
// until that file (which needs UserProActivity, RewardThankDialog and its layout) is in the
// build; delete this file when its exclude line goes. It shows nothing and unlocks nothing, so
// RewardVideoUtil's gate still stops playback for a free user.
package com.galbevel.buxue.widget.dialog;

import android.app.Activity;

public final class UnlockAppDialog {

    public UnlockAppDialog(Activity context) {
    }

    public final void show() {
    }
}
