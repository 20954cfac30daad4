/*
 * Gives React Native one RCTGigyaManagerBridge built on the app's context and no view managers.
 */
package com.garnorio;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * The start React Native calls: an app adds this package to its list, and React Native asks it
 * for the module that JS finds as "GigyaWrapper". The module has no views.
 */
public class RCTGigyaManagerPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new bridge is built on every call, so each context gets its own module. The list holds
        // only that one, and ModuleHost picks it out by name.
        return Collections.singletonList(new RCTGigyaManagerBridge(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
