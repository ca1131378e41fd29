/*
 * Single process-wide cached thread pool, shared through a static field.
 */
package com.m.g.timer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorHolder {

    public static ExecutorService executor = Executors.newCachedThreadPool();
}
