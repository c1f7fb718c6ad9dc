package app.install;

/**
 * Has one abstract method, so it can be implemented with a lambda.
 */
public interface ChangeListener {
   void onChanged(a2.c_2 scope);
}
