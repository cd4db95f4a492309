// Stand-in for the Facebook SDK (AppEventsLogger), not the real library.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

/** Records the app events it is given instead of sending them (read by a test through loggedEvents()). */
public class AppEventsLogger {

    static final List<Logged> logged = Collections.synchronizedList(new ArrayList<Logged>());

    static boolean activated;

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Application application) {
        // Only sets a flag in this stub; the SDK starts automatic logging of app activations.
        activated = true;
    }

    public void logEvent(String eventName) {
        logged.add(new Logged(eventName, null, null));
    }

    public void logEvent(String eventName, Bundle parameters) {
        logged.add(new Logged(eventName, null, parameters));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        logged.add(new Logged(eventName, valueToSum, parameters));
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
        logged.add(new Logged("fb_mobile_purchase", amount.doubleValue(), parameters));
    }

    /** The app events logged so far, oldest first (test hook). */
    public static List<Logged> loggedEvents() {
        return logged;
    }

    /** One logged event: its name, value to sum (or null) and a copy of its parameters (or null). */
    public static final class Logged {
        public final String name;
        public final Double valueToSum;
        public final Bundle parameters;

        Logged(String name, Double valueToSum, Bundle parameters) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.parameters = parameters == null ? null : new Bundle(parameters);
        }
    }
}
