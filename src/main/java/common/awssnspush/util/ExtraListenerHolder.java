package common.awssnspush.util;

import common.awssnspush.OnRegistrationListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the listeners the app adds to be told of the push registration, after the default one.
 */
public class ExtraListenerHolder {

    private static final ExtraListenerHolder INSTANCE = new ExtraListenerHolder();

    public final List<OnRegistrationListener> onRegistrationListeners = new CopyOnWriteArrayList<>();

    public static ExtraListenerHolder getInstance() {
        return INSTANCE;
    }
}
