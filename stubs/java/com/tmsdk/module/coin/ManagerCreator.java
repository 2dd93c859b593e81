// Stand-in for the tmsdk coin SDK's ManagerCreator: makes the asked manager.
package com.tmsdk.module.coin;

public class ManagerCreator {
    public static <T> T getManager(Class<T> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
