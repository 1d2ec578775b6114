// Stand-in for the UC game SDK's null-listener exception: thrown when a call that answers through
// a listener gets none.
package cn.uc.gamesdk;

public class UCCallbackListenerNullException extends Exception {

    private static final long serialVersionUID = 1L;

    public UCCallbackListenerNullException(String message) {
        super(message);
    }
}
