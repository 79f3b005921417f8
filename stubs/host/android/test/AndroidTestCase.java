/*
 * Stand-in for the platform's android.test.AndroidTestCase, which is not in the SDK jar that
 * the tests run on: a plain JUnit TestCase.
 */
package android.test;

import junit.framework.TestCase;

/**
 * Lacks the platform class's context members such as getContext() and setContext().
 */
public abstract class AndroidTestCase extends TestCase {
}
