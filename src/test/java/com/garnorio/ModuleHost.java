/*
 * Builds the module as an app would, but on the JVM. The ReactApplicationContext sits on
 * Robolectric's application, and its JS event emitter is a proxy that appends each event to events
 * and payloads. Arguments.createMap is statically mocked to give JavaOnlyMap. Each module call
 * goes through call, which clears the recorded events and passes in a fresh Answer; payload then
 * looks up what was sent. The static mock is bound to the creating thread until close, so a host
 * must be closed before another is made on that thread.
 */
package com.garnorio;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The part React Native's host plays in an app, which can't run on the JVM: a context on
 * Robolectric's application whose JS event emitter records each event, JavaOnlyMap in place of
 * the native maps, and the module found by name among the package's modules, as JS finds it.
 */
class ModuleHost implements AutoCloseable {
    /**
     * The names of the events sent, in order, and beside them their payloads.
     */
    final List<String> events = new ArrayList<>();
    final List<ReadableMap> payloads = new ArrayList<>();
    final RCTGigyaManagerBridge module;
    /**
     * While it is open, every Arguments.createMap on this thread, including those inside the
     * module, goes through this mock.
     */
    private final MockedStatic<Arguments> arguments = Mockito.mockStatic(Arguments.class);

    ModuleHost() {
        // Each createMap gives a new JavaOnlyMap, so the maps the module builds can be read back
        // through the ReadableMap getters in the tests.
        arguments.when(Arguments::createMap).thenAnswer(call -> new JavaOnlyMap());
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication()) {
            @Override
            public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
                // One proxy serves whatever JS module type is asked for. It reads every call as an
                // emit, taking the first argument as the event name and the second as the payload
                // map.
                return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                    events.add((String) args[0]);
                    payloads.add((ReadableMap) args[1]);
                    return null;
                }));
            }
        };
        NativeModule found = null;
        // If no module is named GigyaWrapper, found and module stay null. If several are, the last
        // one found is kept.
        for (NativeModule each : new RCTGigyaManagerPackage().createNativeModules(context)) {
            if (each.getName().equals("GigyaWrapper")) {
                found = each;
            }
        }
        module = (RCTGigyaManagerBridge) found;
    }

    /**
     * Calls the module as JS would, with a fresh promise, and keeps only this call's events.
     */
    Answer call(Consumer<Promise> js) {
        events.clear();
        payloads.clear();
        Answer answer = new Answer();
        // The answer is returned as soon as js returns, so it shows a settlement only when the
        // module settles the promise before returning; otherwise settled stays false.
        js.accept(answer.promise);
        return answer;
    }

    /**
     * The payload of the last event of that name.
     */
    ReadableMap payload(String event) {
        // lastIndexOf gives -1 when no event of that name was sent, and payloads.get(-1) then
        // throws IndexOutOfBoundsException.
        return payloads.get(events.lastIndexOf(event));
    }

    /**
     * Params as JS hands them over: nested maps reach toHashMap as plain maps.
     */
    static ReadableMap params(String key, Map<String, Object> value) {
        return JavaOnlyMap.of(key, value);
    }

    @Override
    public void close() {
        arguments.close();
    }

    /**
     * A promise as JS holds it: the first resolve or reject settles it, and later ones are
     * ignored, as React Native's own promise does.
     */
    static final class Answer {
        final Promise promise;
        boolean settled;
        boolean resolved;
        Object value;
        String code;
        String message;
        WritableMap userInfo;

        Answer() {
            // One handler serves both resolve and reject and tells them apart by method name.
            promise = (Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(), new Class<?>[]{Promise.class}, (proxy, method, args) -> {
                if (!settled) {
                    settled = true;
                    resolved = method.getName().equals("resolve");
                    value = resolved ? args[0] : null;
                    code = resolved ? null : (String) args[0];
                    // The reject overloads put a message string and a userInfo map after the code,
                    // so the remaining arguments are sorted by type. A reject(code, throwable)
                    // therefore leaves message null.
                    for (int i = 1; i < args.length && !resolved; i++) {
                        if (args[i] instanceof String) {
                            message = (String) args[i];
                        } else if (args[i] instanceof WritableMap) {
                            userInfo = (WritableMap) args[i];
                        }
                    }
                }
                return null;
            });
        }

        @Override
        public String toString() {
            return resolved ? "resolved " + value : "rejected " + code + ": " + message + (userInfo == null ? "" : " " + userInfo);
        }
    }
}
