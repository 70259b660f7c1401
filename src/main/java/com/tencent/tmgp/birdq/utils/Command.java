/*
 * Single-method action contract run through Invoker.
 */
package com.tencent.tmgp.birdq.utils;

interface Command {
    public void execute();
}
