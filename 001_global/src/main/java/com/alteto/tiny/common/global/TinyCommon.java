/*
 * Holds two static, mutable, unsynchronized lists that any code in the process can read or add to.
 */
package com.alteto.tiny.common.global;

import java.util.ArrayList;
import java.util.List;

public class TinyCommon {
    public static final List<String> scanPacks = new ArrayList<>();
    //Runner列表
    public static final List<TinyFrameworkCommandLineRunner> tinyFrameworkRunners = new ArrayList<>();
}
