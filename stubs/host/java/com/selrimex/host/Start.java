/*
 * The host's part of the start: boots the app in Robolectric, the app's host here, by running
 * StartScreen outside surefire (mvn -q test-compile exec:exec@start).
 */
package com.selrimex.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartScreen.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
