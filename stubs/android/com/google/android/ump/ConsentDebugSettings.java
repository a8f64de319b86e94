/* Stand-in for Google's User Messaging Platform, which is not served here: it gathers no consent, answers every update as done with no form required, and lets ads be requested. */
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings {
    public static class Builder {
        public Builder(Context context) {
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings();
        }
    }
}
