/*
 * Static shortcuts to the shared ComponentClassMap for registering and resolving activity and
 * service classes. It also has a setup helper that registers mappings by loading replacement
 * classes by simple name from one package. The resolve methods return null when a class has no
 * mapping and is not a kept manifest component. The helper throws at setup time for bad names.
 */
package com.velvanor.android.app;

import android.app.Activity;
import android.app.Service;

public class CCM {
    
    /**
     * Returns the mapped class, or the same class if it was kept from the manifest, or null.
     */
    public static final Class<? extends Activity> activity(Class<? extends Activity> activityClass) {
        return ComponentClassMap.getInstance().getActivityClass(activityClass);
    }

    public static final void map(Class<? extends Activity> activityClass, Class<? extends Activity> mappedClass) {
        ComponentClassMap.getInstance().registerActivity(activityClass, mappedClass);
    }

    public static final Class<? extends Service> service(Class<? extends Service> serviceClass) {
        return ComponentClassMap.getInstance().getServiceClass(serviceClass);
    }

    public static final void mapService(Class<? extends Service> serviceClass, Class<? extends Service> mappedClass) {
        ComponentClassMap.getInstance().registerService(serviceClass, mappedClass);
    }
    
    public static final SetupHelper newSetupHelper(ComponentClassMap classMap, String packageName) {
        return new SetupHelperImpl(classMap, packageName);
    }

    public interface SetupHelper {
        public void activity(String name, Class<? extends Activity> activityClass);
        public void service(String name, Class<? extends Service> serviceClass);
    }
    
    /**
     * Unlike ComponentClassMap lookups, which return null, failures here throw RuntimeException,
     * so a wrong name or type shows up when the mappings are registered.
     */
    static class SetupHelperImpl implements SetupHelper {
        
        private ComponentClassMap classMap;
        private String classPrefix;
        
        @SuppressWarnings("unused")
        private SetupHelperImpl() {
        }
        
        SetupHelperImpl(ComponentClassMap classMap, String packageName) {
            this.classMap = classMap;
            // Ensures exactly one trailing dot. Package "com.example.app" and name "Main" load
            // "com.example.app.Main", and "com.example.app." gives the same result.
            this.classPrefix = (packageName.endsWith(".") ? packageName : packageName + ".");
        }
        
        @Override
        @SuppressWarnings("unchecked")
        public void activity(String name, Class<? extends Activity> activityClass) {
            Class<?> mappedClass = getMappedClass(activityClass, name);
            try {
                // asSubclass throws ClassCastException when the loaded class is not an Activity,
                // and that becomes a RuntimeException naming the class.
                classMap.registerActivity(activityClass, mappedClass.asSubclass(Activity.class));
            } catch (ClassCastException e) {
                classCastFailed("Activity", mappedClass);
            }
        }
        
        @Override
        @SuppressWarnings("unchecked")
        public void service(String name, Class<? extends Service> serviceClass) {
            Class<?> mappedClass = getMappedClass(serviceClass, name);
            try {
                classMap.registerService(serviceClass, mappedClass.asSubclass(Service.class));
            } catch (ClassCastException e) {
                classCastFailed("Service", mappedClass);
            }
        }
        
        /**
         * Loads the class with Class.forName, which also initializes it. A missing class becomes a
         * RuntimeException that shows the full name it tried.
         */
        private Class<?> getMappedClass(Class<?> originalClass, String name) {
            String className = classPrefix + name;
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("Class not found: " + className);
            }
        }
        
        private void classCastFailed(String typeName, Class<?> klass) {
            throw new RuntimeException("Class is not a " + typeName + ": " + klass.getName());
        }
    }
}
