// Stand-in for the UC game SDK's float button exception: declared by createFloatButton for a
// button that cannot be created.
package cn.uc.gamesdk;

public class UCFloatButtonCreateException extends Exception {

    private static final long serialVersionUID = 1L;

    public UCFloatButtonCreateException(String message) {
        super(message);
    }
}
