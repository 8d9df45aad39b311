/*
 * Process-wide registry that resolves an original activity or service class name to the class that
 * should actually be used. setup reads the app's declared activities and services from the
 * PackageManager and keeps those in the app package or matching extra patterns. register methods
 * map an original name to a replacement name. A lookup returns the registered name first, then the
 * original name if it was kept from the manifest, and otherwise null. Registrations work without
 * setup, but manifest fallback needs setup to have run.
 */
package com.velvanor.android.app;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class ComponentClassMap {
    
    /**
     * Eagerly created singleton. None of its state is synchronized.
     */
    private static ComponentClassMap sharedInstance = new ComponentClassMap();
    public static ComponentClassMap getInstance() { return sharedInstance; }

    private Context context;
    private Set<String> activityNames = new HashSet<String>();
    private Set<String> serviceNames = new HashSet<String>();
    private Map<String,String> activityMap = new HashMap<String,String>();
    private Map<String,String> serviceMap = new HashMap<String,String>();
    private Pattern[] additionalPackages;

    public void setup(Context context) throws PackageManager.NameNotFoundException {
        setup(context, new Pattern[0]);
    }

    /**
     * The name sets are only ever added to, so calling setup again keeps names from earlier calls.
     * The new patterns apply only to components read from that call on.
     */
    public void setup(Context context, Pattern[] additionalPackages) throws PackageManager.NameNotFoundException {
        this.context = context;
        this.additionalPackages = additionalPackages;
        setup();
    }
    
    public void registerActivity(Class<? extends Activity> originalClass, Class<? extends Activity> hiddenClass) {
        registerActivity(originalClass.getName(), hiddenClass.getName());
    }
    
    /**
     * One mapping per original name. A later registration replaces the earlier one.
     */
    public void registerActivity(String originalClassName, String hiddenClassName) {
        activityMap.put(originalClassName, hiddenClassName);
    }

    public void registerService(Class<? extends Service> originalClass, Class<? extends Service> hiddenClass) {
        registerService(originalClass.getName(), hiddenClass.getName());
    }
    
    public void registerService(String originalClassName, String hiddenClassName) {
        serviceMap.put(originalClassName, hiddenClassName);
    }
    
    public Class<? extends Activity> getActivityClass(Class<? extends Activity> originalActivityClass) {
        return getActivityClass(originalActivityClass.getName());
    }

    @SuppressWarnings("unchecked")
    public Class<? extends Activity> getActivityClass(String originalActivityClassName) {
        String name = getActivityClassName(originalActivityClassName);
        Class<? extends Activity> clazz = null;
        if (name != null) {
            try {
                clazz = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
            } catch (ClassCastException e) {
            }
        }
        return clazz;
    }

    public String getActivityClassName(Class<? extends Activity> originalActivityClass) {
        return getActivityClassName(originalActivityClass.getName());
    }

    public String getActivityClassName(String originalActivityClassName) {
        return lookupClassMap(activityNames, activityMap, originalActivityClassName);
    }
    
    public Class<? extends Service> getServiceClass(Class<? extends Service> originalServiceClass) {
        return getServiceClass(originalServiceClass.getName());
    }

    @SuppressWarnings("unchecked")
    public Class<? extends Service> getServiceClass(String originalServiceClassName) {
        String name = getServiceClassName(originalServiceClassName);
        Class<? extends Service> clazz = null;
        if (name != null) {
            try {
                clazz = Class.forName(name).asSubclass(Service.class);
            } catch (ClassNotFoundException e) {
            } catch (ClassCastException e) {
            }
        }
        return clazz;
    }

    public String getServiceClassName(Class<? extends Service> originalServiceClass) {
        return getServiceClassName(originalServiceClass.getName());
    }

    public String getServiceClassName(String originalServiceClassName) {
        return lookupClassMap(serviceNames, serviceMap, originalServiceClassName);
    }
    
    // 登録済みのマッピングを優先し、なければマニフェスト由来の名前をそのまま返す
    private String lookupClassMap(Set<String> originalNames, Map<String,String> map, String originalClassName) {
        // For example, if "x.Main" is registered to "x.MainAlt" the result is "x.MainAlt". If it
        // is unregistered but kept from the manifest the result is "x.Main". Otherwise it is null.
        String name = map.get(originalClassName);
        if (name == null) {
            if (originalNames.contains(originalClassName)) {
                name = originalClassName;
            }
        }
        return name;
    }

    private void setup() throws PackageManager.NameNotFoundException {
        // Both flags are needed, otherwise the activities and services arrays in PackageInfo come
        // back null.
        PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES | PackageManager.GET_ACTIVITIES);
        extractClassNames(pi.activities, activityNames);
        extractClassNames(pi.services, serviceNames);
    }
    
    private Map<String,String> extractClassNames(ComponentInfo[] infoArray, Set<String> names) {
        HashMap<String, String> map = new HashMap<String,String>();
        // A null array, meaning no components of that kind, adds nothing. The kept names are
        // collected in names, not in the returned map.
        if (infoArray != null) {
            for (ComponentInfo info : infoArray) {
                if (shouldKeepNameOfComponenet(info)) {
                    names.add(info.name);
                }
            }
        }
        return map;
    }

    private boolean shouldKeepNameOfComponenet(ComponentInfo info) {
        // The trailing dot stops a sibling package from matching. With package "com.a.app",
        // "com.a.app.Foo" is kept but "com.a.appx.Foo" is not.
        if (info.name.startsWith(info.packageName + ".")) {
            return true;
        }
        
        if (additionalPackages != null) {
            for (Pattern pattern : additionalPackages) {
                // matches() requires the pattern to cover the whole class name, not just a
                // substring.
                if (pattern.matcher(info.name).matches()) {
                    return true;
                }
            }
        }
        
        return false;
    }
}
