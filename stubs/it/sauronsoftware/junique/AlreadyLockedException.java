/*
 * Stand-in for JUnique's exception (it.sauronsoftware.junique): thrown when
 * the lock for an application id is held elsewhere.
 */
package it.sauronsoftware.junique;

public class AlreadyLockedException extends Exception {

    public AlreadyLockedException(String id) {
        super("The lock for " + id + " is already held");
    }
}
