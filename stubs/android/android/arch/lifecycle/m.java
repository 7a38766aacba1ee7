/*
 * Stand-in for android.arch.lifecycle.MutableLiveData (lifecycle 1.1.1) under its shrunk name m, which
 * the app's view models call. It hands on to the real, served MutableLiveData:
 * a(value) = postValue, b(value) = setValue.
 */
package android.arch.lifecycle;

public class m<T> extends MutableLiveData<T> {

    /** postValue */
    public void a(T value) {
        postValue(value);
    }

    /** setValue */
    public void b(T value) {
        setValue(value);
    }
}
