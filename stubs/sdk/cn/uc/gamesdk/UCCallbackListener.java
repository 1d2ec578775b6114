// Stand-in for the UC game SDK's callback listener: every asynchronous SDK answer arrives here as
// a status code and its data.
package cn.uc.gamesdk;

public interface UCCallbackListener<T> {

    void callback(int statuscode, T data);
}
